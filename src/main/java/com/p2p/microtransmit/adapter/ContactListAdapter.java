/*
 * Lists contacts under letter headers, showing each name, phone number and a selection mark. The
 * SectionIndexer methods take a section from the first character of the contact's alpha key, as
 * returned by ContactManager.getAlpha. getView shows the header only on the first row whose key
 * starts with that character. Headers line up with letter groups only when the list is already
 * ordered by sort key. File state 1002 checks the mark, while 1003 hides it and dims the row.
 */
package com.p2p.microtransmit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.ContactManager;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.contact.ContactVo;

import java.util.List;

/**
 * 联系人适配器
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

	private List<ContactVo> mContactFileList;
	private Context mContext;

	public ContactListAdapter(Context context, List<ContactVo> contactFileList) {
		mContext = context;
		mContactFileList = contactFileList;
	}

	@Override
	public int getCount() {
		return mContactFileList.size();
	}

	@Override
	public ContactVo getItem(int position) {
		// Gives null for an empty list instead of throwing. With items present, an out-of-range
		// position still throws from List.get.
		return mContactFileList.size() == 0 ? null : mContactFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_listview_item_view, null);
			holder.catalogTv = (TextView) convertView.findViewById(R.id.item_catalog);
			holder.fileNameTv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.previewIv = (ImageView) convertView.findViewById(R.id.iv_file_pic);
			holder.fileSelectTag = (ImageView) convertView.findViewById(R.id.iv_file_select_tag);
			holder.fileDesc = (TextView) convertView.findViewById(R.id.tv_file_desc);
			holder.layoutitem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The section is the character code of the key's first character; a key starting with 'B'
		// gives 66. The header appears when this row is the first row that getPositionForSection
		// finds for that code.
		int section = getSectionForPosition(position);
		ContactVo contactVo = getItem(position);
		if (position == getPositionForSection(section)) {
			holder.catalogTv.setVisibility(View.VISIBLE);
			holder.catalogTv.setText(ContactManager.getAlpha(contactVo.getSortKey()));
		} else {
			holder.catalogTv.setVisibility(View.GONE);
		}

		holder.fileNameTv.setText(contactVo.getDisplayName());
		holder.fileDesc.setText(contactVo.getPhoneNumber());

		// 1002: selected
		if (contactVo.getFileState() == 1002) {
			holder.fileSelectTag.setImageResource(R.drawable.btn_checked);
		} else {
			holder.fileSelectTag.setImageResource(R.drawable.btn_unchecked);
		}
	
		// 已发送状态
		if (contactVo.getFileState() == 1003) {
			Util.changeLight(holder.previewIv, -80);
			holder.fileSelectTag.setVisibility(View.GONE);
			holder.layoutitem.setBackgroundResource(R.color.listview_alpa);
		} else {
			// The reset branch matters because rows are recycled. A row last used for a sent
			// contact would otherwise keep its hidden mark and gray background.
			Util.changeLight(holder.previewIv, 0);
			holder.fileSelectTag.setVisibility(View.VISIBLE);
			holder.layoutitem.setBackgroundResource(R.drawable.selector_common_btn);
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView catalogTv;
		ImageView previewIv;
		TextView fileNameTv;
		TextView fileDesc;
		ImageView fileSelectTag;
		RelativeLayout layoutitem;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans from the top on each call, so every bound row costs a pass over the list. It
		// returns the first row whose uppercased alpha key starts with the section character, or
		// -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ContactManager.getAlpha(getItem(i).getSortKey());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the key's first character as an int, without uppercasing. This is the value
		// getView passes back into getPositionForSection.
		return ContactManager.getAlpha(getItem(position).getSortKey()).charAt(0);
	}
}
