/*
 * Loads all contacts through ContactManager on a background thread. On completion it stores the
 * list and sends message 27 with no data, and the receiver then fetches the list from
 * getContactList.
 */
package com.p2p.microtransmit.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.p2p.microtransmit.utils.ContactManager;
import com.p2p.microtransmit.vo.contact.ContactVo;

import java.util.List;

/**
 *
 * 联系人异步线程去加载
 */

public class ScanContactsAsyncTask extends AsyncTask<Void, Void, List<ContactVo>> {

	private Handler mHandler;

	private List<ContactVo> contactList;

	private ContactManager comtactManager;

	public ScanContactsAsyncTask(Context context, Handler handler) {
		comtactManager = new ContactManager(context);
		this.mHandler = handler;
	}

	@Override
	protected List<ContactVo> doInBackground(Void... params) {
		return comtactManager.getAllContacts();
	}

	@Override
	protected void onPostExecute(List<ContactVo> result) {
		super.onPostExecute(result);
		// Stored before the message is sent, so a handler reacting to 27 can read it.
		this.contactList = result;

		Message msg = mHandler.obtainMessage();
		msg.what = 27;
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns null until onPostExecute has run.
	 */
	public List<ContactVo> getContactList() {
		return contactList;
	}
}
