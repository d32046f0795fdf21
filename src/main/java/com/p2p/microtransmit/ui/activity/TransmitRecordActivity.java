/*
 * Shows the transfer history as one list and lets the user select and delete entries. initData
 * reads the newest 20 database records and reverses them so the newest sit at the bottom, then
 * appends the in-memory receive and send lists from TransferData. Pull-to-refresh prepends older
 * pages through loadMoreData. The activity registers with TransferData as an observer, and
 * update() passes events to mHandler, which changes the adapter and views. Long-click turns on a
 * selection mode in which file state 1002 marks a selected row and 1001 an unselected one; the
 * footer menu's delete path removes rows from the list at once and hands file and database
 * deletion to DeleteAsyncTask.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.ui.adapter.RecordListAdapter;
import com.p2p.microtransmit.ui.view.CommonDialog;
import com.p2p.microtransmit.ui.view.RecordListView;
import com.p2p.microtransmit.ui.view.RecordListView.IXListViewListener;
import com.p2p.microtransmit.utils.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransmitRecordActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener,
		IObserver {
	private RecordListView mRecordListView;
	private Context mContext;
	/**
	 * Next database page to read, counting from 1. initData reads page 1 and moves this to 2, and
	 * each successful loadMoreData moves it one further.
	 */
	private int mCurrentPage = 1;
	private LayoutInflater mInflater;
	/** 传输数据 */
	private TransferData mTransferData;
	/** 传输数据适配器 */
	private RecordListAdapter mRecordListAdapter;

	private ArrayList<FileInfoVo> mRecordFileInfoVos;
	/**
	 * True while the list is in multi-select mode. It controls whether item clicks toggle
	 * selection or open the file viewer, and whether Back leaves the mode or closes the screen.
	 */
	private volatile boolean isLongClickMode;
	private TextView selectAllTv;
	private LinearLayout menuLayout;
	private Animation showAnim;
	private Dialog delDialog;
	/**
	 * Static so that updateInsertNewDataCount can count new inserts without an instance. It counts
	 * the rows inserted, less those this screen deleted, since page 1 was read.
	 */
	private static int mNewInsertCount = 0;
	private LinearLayout mEmptyLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmitrecord);
		mContext = this;
		mTransferData = TransferData.getInstance(mContext);
		// The observer registration is undone in onDestroy; update() can be called from here on.
		mTransferData.registerObserver(this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		if (mRecordListAdapter != null)
			mRecordListAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

	}

	protected void onDestroy() {
		mTransferData.removeObserver(this);
		// The counter is static, so it is reset here so that a later instance does not inherit an
		// offset from this one.
		mNewInsertCount = 0;
		if (isLongClickMode) {
			clearLongClickMode();
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mRecordListView = (RecordListView) findViewById(R.id.lv_record);
		mRecordListView.setOnItemClickListener(this);
		mRecordListView.setOnItemLongClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.record_footer_menu);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.alim_tag_scale);
		selectAllTv = (TextView) findViewById(R.id.tv_inbox_select_all);
		LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.tv_inbox_delete_layout);
		deleteLayout.setOnClickListener(this);
		LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.tv_inbox_select_all_layout);
		selectAllLayout.setOnClickListener(this);
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		empty_tv.setText(getResources().getString(R.string.recordlist_empty));
		hideFootLayout();
		mInflater = getLayoutInflater();
		// The listener's refresh action loads older records, not newer ones.
		mRecordListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.i("TransmitRecordActivity", "load more data");
				MobclickAgent.onEvent(mContext, "1104");
				// The load runs one second later on mHandler, so the adapter and list view are
				// changed on the thread that created the handler.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int size = loadMoreData();
						if (size != -1) {
							mRecordListAdapter.notifyDataSetChanged();
							// After n rows are prepended, the row that was first is now at index
							// n. Selecting n keeps it in view, so with 20 added rows the list
							// stays on the old row 0, which is now row 20.
							mRecordListView.setSelection(size);
						}
						mRecordListView.stopRefresh();
					}
				}, 1000);

			}
		});

	}

	@Override
	protected void initData() {
		mRecordFileInfoVos = new ArrayList<FileInfoVo>();
		mNewInsertCount = 0;
		// Page 1 uses offset (1 - 1) * 20 = 0. Rows come newest first and are reversed below so
		// that the list runs oldest to newest.
		List<FileInfoVo> dbDatas = DBService
				.getInstance(mContext)
				.queryFile(
						"order by INSERT_TIME DESC limit ? offset ?",
						"20",
						new StringBuilder(String.valueOf((mCurrentPage - 1) * 20))
								.toString());
		List<FileInfoVo> recvFiles = mTransferData.getRecvFileInfoVos();
		List<FileInfoVo> sendFiles = mTransferData.getSendFileInfoVos();
		// The database page comes before the live receive and send lists, so transfers in progress
		// appear after all stored history.
		Collections.reverse(dbDatas);
		mRecordFileInfoVos.addAll(dbDatas);
		mRecordFileInfoVos.addAll(recvFiles);
		mRecordFileInfoVos.addAll(sendFiles);
		mRecordListAdapter = new RecordListAdapter(mContext, mRecordFileInfoVos);
		mRecordListView.setAdapter(mRecordListAdapter);
		mCurrentPage++;
		// Runs after the adapter is set, so the removal of type-0 rows reaches the view on the
		// next refresh; setListViewSelection then scrolls to the last row.
		deleteTimeItem();
		setListViewSelection();
		setListViewEmptyView();
	}

	private void setListViewEmptyView() {
		if (mRecordFileInfoVos.size() <= 0) {
			mRecordListView.setEmptyView(mEmptyLayout);
		}
	}

	private void setListViewSelection() {
		if (mRecordFileInfoVos.size() > 0) {
			mRecordListView.setSelection(mRecordFileInfoVos.size() - 1);
		}
	}

	/**
	 * Prepends the next older page and returns how many rows were added, or -1 when none were. For
	 * example, page 2 with 3 new inserts reads from offset 20 + 3 = 23.
	 */
	private int loadMoreData() {
		// Stays -1 when the page is empty, and the caller then skips the refresh and scroll.
		int index = -1;
		// the offset skips records inserted since this screen was opened
		List<FileInfoVo> dbDatas = DBService
				.getInstance(mContext)
				.queryFile(
						"order by INSERT_TIME DESC limit ? offset ?",
						"20",
						new StringBuilder(String.valueOf((mCurrentPage - 1) * 20
								+ mNewInsertCount)).toString());

		if (dbDatas != null && dbDatas.size() > 0) {
			// getAllSelectState returns false only when every row is in state 1002. In that case
			// the new rows are marked 1002 too, so a full selection stays full after paging.
			boolean allSelect = getAllSelectState();
			if (!allSelect) {
				for (FileInfoVo vo : dbDatas) {
					vo.setFileState(1002);
				}
			}
			Collections.reverse(dbDatas);
			mRecordFileInfoVos.addAll(0, dbDatas);
			index = dbDatas.size();
			mCurrentPage++;
		}
		return index;
	}

	/**
	 * Called from outside the activity when a record is inserted, so that loadMoreData's offset
	 * skips that row.
	 */
	public static void updateInsertNewDataCount() {
		mNewInsertCount++;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(mContext, "1010");
		// The adapter index is position minus one, and that same index is passed on as currentItem
		// below.
		FileInfoVo recordFileInfoVo = (FileInfoVo) mRecordListAdapter
				.getItem(position - 1);
		int itemType = 0;
		if (recordFileInfoVo != null) {
			if (isLongClickMode) {
				// Type-0 rows cannot be selected; clicks on them in selection mode do nothing.
				if (recordFileInfoVo.getItemType() != 0) {
					if (recordFileInfoVo.getFileState() == 1002) {
						recordFileInfoVo.setFileState(1001);
						boolean hasSelect = false;
						for (FileInfoVo selectFileInfo : mRecordFileInfoVos) {
							if (selectFileInfo.getFileState() == 1002) {
								hasSelect = true;
								break;
							}
						}
						// Clearing the last selected row leaves selection mode altogether.
						if (!hasSelect) {
							clearLongClickMode();
						}
					} else {
						recordFileInfoVo.setFileState(1002);
						ImageView operateIv = (ImageView) view
								.findViewById(R.id.iv_select);
						operateIv.startAnimation(showAnim);
					}
					mRecordListAdapter.notifyDataSetChanged();
					updateAllSelectState();
				}
			} else {
				itemType = recordFileInfoVo.getItemType();
				switch (itemType) {
				case 1:
				case 2:
					try {
						Intent mIntent = new Intent(mContext,
								FileExplorerActivity.class);
						Bundle bundle = new Bundle();
						// The whole list is handed to the viewer, and the result comes back
						// through onActivityResult with request code 1.
						bundle.putSerializable("filelist", mRecordFileInfoVos);
						bundle.putInt("currentItem", position - 1);
						mIntent.putExtras(bundle);
						startActivityForResult(mIntent, 1);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MobclickAgent.onEvent(mContext, "1100");
		FileInfoVo fileInfo = (FileInfoVo) mRecordListAdapter
				.getItem(position - 1);
		// Long-clicks on type-0 rows are ignored, but true is still returned so the event is
		// consumed.
		if (fileInfo.getItemType() != 0) {
			if (isLongClickMode) {
				if (fileInfo.getFileState() == 1002) {
					fileInfo.setFileState(1001);
				} else {
					fileInfo.setFileState(1002);
					ImageView operateIv = (ImageView) view
							.findViewById(R.id.iv_select);
					operateIv.startAnimation(showAnim);
				}
				mRecordListAdapter.notifyDataSetChanged();
				updateAllSelectState();
			} else {
				// Entering the mode selects the pressed row, so the delete menu never opens with
				// nothing selected.
				isLongClickMode = true;
				fileInfo.setFileState(1002);
				ImageView operateIv = (ImageView) view
						.findViewById(R.id.iv_select);
				operateIv.startAnimation(showAnim);
				mRecordListAdapter.setLongClickMode(true);
				mRecordListAdapter.notifyDataSetChanged();
				if (menuLayout.getVisibility() == View.GONE) {
					showFootLayout();
				}
			}
		}
		return true;
	}

	/**
	 * Resets every row to 1001 and hides the footer. The adapter refresh and label update run even
	 * when the mode was already off.
	 */
	private void clearLongClickMode() {
		if (isLongClickMode) {
			isLongClickMode = false;
			selectAllTv.setText(R.string.all_receiver_selected);
			for (FileInfoVo vo : mRecordFileInfoVos) {
				vo.setFileState(1001);
			}
			if (menuLayout.getVisibility() == View.VISIBLE) {
				hideFootLayout();
			}
			mRecordListAdapter.setLongClickMode(false);
		}
		mRecordListAdapter.notifyDataSetChanged();
		updateAllSelectState();
	}

	private void updateAllSelectState() {
		boolean isAllSelected = getAllSelectState();
		if (isAllSelected) {
			selectAllTv.setText(R.string.all_receiver_selected);
		} else {
			selectAllTv.setText(R.string.all_receiver_noselected);
		}
	}

	/**
	 * Returns true when at least one row is unselected (state 1001) or when the list is empty. It
	 * returns false only when every adapter row is 1002. Callers read true as "some row can still
	 * be selected".
	 */
	private boolean getAllSelectState() {
		boolean isAllSelected = false;
		if (mRecordListAdapter != null && mRecordListAdapter.getCount() > 0) {
			for (int i = 0; i < mRecordListAdapter.getCount(); i++) {
				FileInfoVo fileInfo = (FileInfoVo) mRecordListAdapter.getItem(i);
				if (fileInfo.getFileState() == 1001) {
					isAllSelected = true;
					break;
				}
			}
		} else {
			// An empty or missing adapter counts as true, so Select All then marks nothing and the
			// label shows the no-selected text.
			isAllSelected = true;
		}
		return isAllSelected;
	}

	private void showFootLayout() {
		final Animation showAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.alim_footer_show);
		showAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The menu is made visible when the slide-in starts so that the animation is seen.
				menuLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		menuLayout.startAnimation(showAnim);
	}

	private void hideFootLayout() {
		final Animation hideAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.alim_foot_lay_hide);
		hideAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				menuLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuLayout.setVisibility(View.GONE);
			}
		});
		menuLayout.startAnimation(hideAnim);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only leaves selection mode and does not close the screen while rows are
			// selected.
			if (isLongClickMode) {
				clearLongClickMode();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_inbox_delete_layout) {
			MobclickAgent.onEvent(mContext, "1102");
			boolean hasSelect = false;
			for (FileInfoVo fileInfoVo : mRecordFileInfoVos) {
				if (fileInfoVo.getFileState() == 1002) {
					hasSelect = true;
					break;
				}
			}
			// Pressing delete with nothing selected just leaves selection mode without asking.
			if (hasSelect) {
				showDelDialog();
			} else {
				clearLongClickMode();
			}
		} else if (v.getId() == R.id.tv_inbox_select_all_layout) {
			MobclickAgent.onEvent(mContext, "1103");// 全选
			// True means some row is unselected. In that case every row is marked 1002; otherwise
			// every row is cleared to 1001.
			boolean allSelect = getAllSelectState();
			if (allSelect) {
				selectAllTv.setText(R.string.all_receiver_noselected);
			} else {
				selectAllTv.setText(R.string.all_receiver_selected);
			}
			for (FileInfoVo fileInfoVo : mRecordFileInfoVos) {
				if (allSelect) {
					fileInfoVo.setFileState(1002);
				} else {
					fileInfoVo.setFileState(1001);
				}
			}
			mRecordListAdapter.notifyDataSetChanged();
			updateAllSelectState();
		}
	}

	/**
	 * For each entry, deleteFile removes the file and its thumbnail from storage, except for item
	 * type 1. When isAllSel is false, the entry's database row is also deleted and the insert
	 * counter is lowered, but only for entries with a non-null, non-zero id.
	 */
	private void deleteFileByList(List<FileInfoVo> fileInfoVos,
			boolean deleteFile, boolean isAllSel) throws NullPointerException {
		for (FileInfoVo fileInfo : fileInfoVos) {
			if (deleteFile) {
				if (fileInfo.getItemType() != 1) {
					String filepath = fileInfo.getFilePath();
					String fileThumbpath = fileInfo.getThumbpath();
					if (!TextUtils.isEmpty(filepath)) {
						File file = new File(filepath);
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					}
					if (!TextUtils.isEmpty(fileThumbpath)) {
						File file = new File(fileThumbpath);
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					}
				}
			}
			if (!isAllSel) {
				// A null id becomes 0, so entries that were never stored in the database are
				// skipped.
				long id = fileInfo.getId() == null ? 0 : fileInfo.getId();
				if (id != 0) {
					DBService.getInstance(mContext).deleteFile(fileInfo);
					mNewInsertCount--;
				}
			}
		}
	}

	/**
	 * Removes type-0 rows that are last in the list or directly followed by another type-0 row. It
	 * also deletes them from the database and lowers the insert counter, so a run of several
	 * type-0 rows shrinks to its last one, and none is left at the end.
	 */
	private void deleteTimeItem() {
		List<FileInfoVo> needDeleteList = new ArrayList<FileInfoVo>();
		for (int i = 0; i < mRecordFileInfoVos.size(); i++) {
			FileInfoVo fileInfoVo = mRecordFileInfoVos.get(i);
			if (fileInfoVo.getItemType() == 0) {
				if (i == mRecordFileInfoVos.size() - 1) {
					needDeleteList.add(fileInfoVo);
					DBService.getInstance(mContext).deleteFile(fileInfoVo);
					mNewInsertCount--;
				} else {
					FileInfoVo fileInfoVoNext = mRecordFileInfoVos.get(i + 1);
					if (fileInfoVoNext.getItemType() == 0) {
						needDeleteList.add(fileInfoVo);
						DBService.getInstance(mContext).deleteFile(fileInfoVo);
						mNewInsertCount--;
					}
				}
			}
		}
		// Removal is collected first and done after the loop so the indexes read inside the loop
		// stay valid.
		mRecordFileInfoVos.removeAll(needDeleteList);
	}

	/**
	 * Filled by the delete dialog's confirm action and emptied again when a DeleteAsyncTask takes
	 * its copy.
	 */
	private List<FileInfoVo> deleteFileList;

	/**
	 * params[0] says whether files on storage are deleted too; params[1] is getAllSelectState's
	 * result from before the rows were removed.
	 */
	class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {

		/**
		 * The copy is made in the constructor, before onPreExecute clears the shared list.
		 * Changing that order would leave the task with nothing to delete.
		 */
		private final List<FileInfoVo> mDeleteList = new ArrayList<FileInfoVo>(deleteFileList);

		@Override
		protected void onPreExecute() {
			deleteFileList.clear();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				deleteFileByList(mDeleteList, params[0], false);
				// false means every row was selected. All database records are then loaded and
				// deleted in one call, and their files are removed with isAllSel true, so rows are
				// not deleted a second time one by one.
				if (!params[1]) {
					List<FileInfoVo> dbDatas = DBService.getInstance(mContext)
							.loadAllFile();
					DBService.getInstance(mContext).deleteAllFile();
					deleteFileByList(dbDatas, params[0], true);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	private void showDelDialog() {
		final CheckBox delCb;
		final TextView delMsg;
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		final View dialogView = mInflater.inflate(
				R.layout.dialog_delete_layout, null);
		builder.setContentView(dialogView);
		delMsg = (TextView) dialogView.findViewById(R.id.dialog_delete_msg);
		delCb = (CheckBox) dialogView.findViewById(R.id.dialog_delete_cb);
		delMsg.setText(R.string.dialog_del_msg_string);
		// The positive slot carries the cancel label and only dismisses, while the negative slot
		// labelled OK does the deletion.
		builder.setPositiveButton(R.string.btn_cancel_string,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delDialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.btn_ok_string,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (deleteFileList == null) {
							deleteFileList = new ArrayList<FileInfoVo>();
						}
						for (FileInfoVo fileInfo : mRecordFileInfoVos) {
							if (fileInfo.getFileState() == 1002) {
								deleteFileList.add(fileInfo);
							}
						}
						// This is read before the selected rows are removed; otherwise the check
						// would see only what is left.
						boolean allSelect = getAllSelectState();
						mRecordFileInfoVos.removeAll(deleteFileList);
						// Removing rows can leave type-0 rows next to each other or at the end, so
						// they are tidied again.
						deleteTimeItem();
						if (!allSelect || mRecordFileInfoVos.isEmpty()) {
							setListViewEmptyView();
						}
						if (delCb.isChecked()) {
							MobclickAgent.onEvent(mContext, "1101");
						}
						// The list changes above are shown at once; storage and database work then
						// continues in the background.
						new DeleteAsyncTask().execute(delCb.isChecked(),
								allSelect);
						dialog.dismiss();
						clearLongClickMode();
					}
				});
		delDialog = builder.create();
		delDialog.show();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Progress cases 1 and 2 pass the type code 1 for receive and 2 for send, along with
			// the index, offset and size from the message.
			case 1: {
				TransMsgHandler.Msg_ItemRecvProcess msg_recv = (TransMsgHandler.Msg_ItemRecvProcess) msg.obj;
				mRecordListAdapter.updateProgress(msg_recv.index,
						msg_recv.offset, msg_recv.size, 1);
				break;

			}
			case 2: {
				TransMsgHandler.Msg_ItemSendProcess msg_send = (TransMsgHandler.Msg_ItemSendProcess) msg.obj;
				mRecordListAdapter.updateProgress(msg_send.index,
						msg_send.offset, msg_send.size, 2);
				break;
			}
			case 3:
				mRecordListAdapter.notifyDataSetChanged();
				break;
			case 4:
				// Case 4 scrolls to the last row so that newly added transfers come into view.
				setListViewSelection();
				break;
			case 5:
				String ss = (String) msg.obj;
				Toast.makeText(mContext, ss, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void update(int tag, Object params) {
		// Observer events arrive here and may not be on the UI thread. Progress and toasts go
		// through mHandler, while list additions change mRecordFileInfoVos directly before a
		// refresh is posted.
		if (tag == 3) {
			try {
				Message message = mHandler.obtainMessage();
				TransMsgHandler.Msg_ItemRecvProcess msg_recv = (TransMsgHandler.Msg_ItemRecvProcess) params;
				message.what = 1;
				message.obj = msg_recv;
				mHandler.sendMessage(message);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		} else if (tag == 4) {
			try {
				Message message = mHandler.obtainMessage();
				TransMsgHandler.Msg_ItemSendProcess msg_send = (TransMsgHandler.Msg_ItemSendProcess) params;
				message.what = 2;
				message.obj = msg_send;
				mHandler.sendMessage(message);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		} else if (tag == 6) {
			if (params != null) {
				List<FileInfoVo> fileInfoVos = (List<FileInfoVo>) params;
				List<FileInfoVo> mFileInfoVos = new ArrayList<FileInfoVo>();
				for (FileInfoVo fileInfoVo : fileInfoVos) {
					// contains relies on FileInfoVo equality, so an entry already in the list is
					// not added twice.
					if (!mRecordFileInfoVos.contains(fileInfoVo)) {
						mFileInfoVos.add(fileInfoVo);
					}
				}
				mRecordFileInfoVos.addAll(mFileInfoVos);
				mHandler.sendEmptyMessage(3);
				// The refresh is posted before the scroll so the selection indexes the enlarged
				// list.
				mHandler.sendEmptyMessage(4);
			}
		} else if (tag == 8) {
			if (params != null) {
				FileInfoVo fileInfoVo = (FileInfoVo) params;
				if (!mRecordFileInfoVos.contains(fileInfoVo)) {
					mRecordFileInfoVos.add(fileInfoVo);
				}
				mHandler.sendEmptyMessage(3);
				mHandler.sendEmptyMessage(4);
			}
		} else if (tag == 9) {
			if (params != null) {
				String fileIndex = (String) params;
				for (FileInfoVo fileInfoVo : mRecordFileInfoVos) {
					// Only the first entry with a matching file index is marked with status 1.
					if (fileInfoVo.getFileIndex().equals(fileIndex)) {
						fileInfoVo.setFileTransmitStatus(1);
						mHandler.sendEmptyMessage(3);
						break;
					}
				}
			}
		} else if (tag == 2) {
			// Leave notices for tag 2 are shown only when the native running state is 1.
			if (mTransferData.getJniRunningState() == 1) {
				if (params != null) {
					long udid = (Long) params;
					UserInfoVo userInfoVo = mTransferData
							.getUserInfoByUdid(udid);
					if (userInfoVo != null) {
						Message message = new Message();
						message.what = 5;
						message.obj = new StringBuilder(String.valueOf(userInfoVo
								.getUserName()))
								.append(getResources().getString(
										R.string.user_leave)).toString();
						mHandler.sendMessage(message);
					}

				}
			}

		} else if (tag == 24) {
			if (params != null) {
				TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) params;
				// Only group operation code 6 produces the user-left toast.
				if (groupUserOp.code == 6) {
					UserInfoVo userInfoVo = mTransferData
							.getUserInfoByUdid(groupUserOp.udid);
					if (userInfoVo != null) {
						Message message = new Message();
						message.what = 5;
						message.obj = new StringBuilder(String
								.valueOf(userInfoVo.getUserName())).append(
								getResources().getString(R.string.user_leave))
								.toString();
						mHandler.sendMessage(message);
					}

				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from the viewer opened with request code 1 is handled. The marked
		// rows are redrawn in onResume, which runs after this.
		if (requestCode == 1 && resultCode == 2 && data != null) {
			List<String> selectFilelist = data
					.getStringArrayListExtra("fileExplorerFilelist");
			if (selectFilelist != null) {
				for (String idString : selectFilelist) {
					for (FileInfoVo fileInfoVo : mRecordFileInfoVos) {
						// Ids are compared as strings; a null id becomes the text "null" and so
						// matches no id in the returned list.
						if (("" + fileInfoVo.getId()).equals(idString)) {
							fileInfoVo.setContactImportStatus(2);
							fileInfoVo.setReadStatus(2);
							break;
						}
					}
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
