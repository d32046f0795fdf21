/*
 * Feeds a list of music files, owned by the caller, into rows built from one item layout. getView
 * reuses recycled views through the ViewHolder kept in each view's tag. It then sets the name, the
 * formatted size, a select or cancel badge chosen from the file state, and a separate look for
 * transferred items. The adapter reads the list live, so callers change the list and then notify
 * the adapter.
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
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private Context context;
	private List<TransFileInfoVo> musicFileList;

	public MusicListAdapter(Context context, List<TransFileInfoVo> musicFileList) {
		super();
		this.context = context;
		this.musicFileList = musicFileList;

	}

	@Override
	public int getCount() {
		return musicFileList.size();
	}

	@Override
	public TransFileInfoVo getItem(int position) {
		return musicFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
		// stored in their tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.share_fileselect_gridview_item, null);
			holder.fileNameTv = (TextView) convertView
					.findViewById(R.id.share_fileselect_name);
			holder.previewIv = (ImageView) convertView
					.findViewById(R.id.share_fileselect_preview);
			holder.fileSelectTag = (ImageView) convertView
					.findViewById(R.id.share_fileselect_selected);
			holder.fileDesc = (TextView) convertView
					.findViewById(R.id.share_fileselect_desc);
			holder.relativeLayout2 = (RelativeLayout) convertView
			.findViewById(R.id.relativeLayout2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}//end if
		TransFileInfoVo info = musicFileList.get(position);

		holder.fileNameTv.setText(info.getFileName());
		holder.fileDesc.setText(android.text.format.Formatter
				.formatFileSize(context, info.getFileSize()));
		// 1002: selected
		if (info.getFileState() == 1002) {
			holder.fileSelectTag
					.setImageResource(R.drawable.share_res_photo_multiselect_cancelbtn);
		} else {
			holder.fileSelectTag
					.setImageResource(R.drawable.share_res_photo_multiselect_selectbtn);
		}//end if

		// 1003: already transferred
		if (info.getFileState() == 1003) {
			// Both branches set the preview, badge visibility and background, so a recycled row
			// never keeps the look of the item it last showed.
			Util.changeLight(holder.previewIv, -80);
			holder.fileSelectTag.setVisibility(View.GONE);
			holder.relativeLayout2.setBackgroundResource(R.color.share_trans_red_pressed);
		} else {
			Util.changeLight(holder.previewIv, 0);
			holder.fileSelectTag.setVisibility(View.VISIBLE);
			holder.relativeLayout2.setBackgroundResource(R.drawable.share_fileselect_selected_bg);
		}//end if

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so binding does not search the view tree again.
	 */
	public static class ViewHolder {
		TextView fileNameTv;
		ImageView previewIv;
		ImageView fileSelectTag;
		TextView fileDesc;
		RelativeLayout relativeLayout2;
	}
}
