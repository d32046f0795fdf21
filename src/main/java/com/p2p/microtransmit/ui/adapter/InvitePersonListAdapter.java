/*
 * Lists users who can be invited. Each row shows an avatar, the user name, the phone brand and a
 * selected or normal tag taken from UserInfoVo.isSelected. Rows are recycled through ViewHolder,
 * and every bind is logged.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.log.Log;

import java.util.List;

public class InvitePersonListAdapter extends BaseAdapter{
	private final Context mContext;
	private final List<UserInfoVo> mPersonList;
	private final LayoutInflater mInflater;

	public InvitePersonListAdapter(final Context context, List<UserInfoVo> personList) {
		this.mContext = context;
		this.mPersonList =personList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mPersonList.size();
	}

	@Override
	public UserInfoVo getItem(int position) {
		return mPersonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.invite_person_list_item, null);
			holder.nameTv=(TextView) convertView.findViewById(R.id.list_person_name);
			holder.headerIv=(ImageView) convertView.findViewById(R.id.list_person_header);
			holder.SelectTag=(ImageView) convertView.findViewById(R.id.list_person_select_tag);
			holder.deviceNameTv = (TextView) convertView.findViewById(R.id.list_person_devicename);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfoVo personInfo = mPersonList.get(position);
		// Logs the udid, name and avatar index at error level on each bind.
		Log.e("InvitePersonListAdapter", "-----getView-----udid = " + personInfo.getUdid()
				+ "; name = " + personInfo.getUserName() + "; headindex = " + personInfo.getAvatarId());
		int avatarId = personInfo.getAvatarId();
		// An avatar index outside AVATAR_PHOTOS_ARRAY falls back to the first entry; for example
		// -1, or 6 with a six-entry array, both show avatar 0.
		if (avatarId < 0 || avatarId >= KeyConstants.AVATAR_PHOTOS_ARRAY.length) {
			avatarId = 0;
		}
		holder.headerIv.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[avatarId]);
		holder.nameTv.setText(personInfo.getUserName());
		holder.deviceNameTv.setText(personInfo.getPhoneBrand());
		// The tag reflects isSelected at bind time, so a change to that flag shows only after the
		// list is redrawn.
		if (personInfo.isSelected()) {
			holder.SelectTag.setImageResource(R.drawable.select_tag_selected);
		}else {
			holder.SelectTag.setImageResource(R.drawable.select_tag_normal);
		}
		return convertView;
	}

	public static class ViewHolder{
		ImageView headerIv;
		TextView nameTv;
		TextView deviceNameTv;
		ImageView SelectTag;
	}
}
