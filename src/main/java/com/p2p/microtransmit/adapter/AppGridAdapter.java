/*
 * Backs a grid of apps offered for sending. Each cell shows a TransFileInfoVo's name, icon and
 * formatted size in a recycled cell. The item's file state picks the look: 1002 checks the mark,
 * 1003 dims the icon, hides the mark and grays the cell, and any other value restores the normal
 * cell.
 */
package com.p2p.microtransmit.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.util.List;

public class AppGridAdapter extends BaseAdapter{
	
	/**
	 * Kept as the caller's list instance, so edits to that list appear after notifyDataSetChanged.
	 */
	private List<TransFileInfoVo> mAppFileInfoList;
	private Context mContext;
    
    public AppGridAdapter(Context context, List<TransFileInfoVo> appFileInfoList){
    	mContext = context;
    	mAppFileInfoList = appFileInfoList;
    }

	@Override
	public int getCount() {
		return mAppFileInfoList.size();
	}

	@Override
	public TransFileInfoVo getItem(int position) {
		return mAppFileInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	// Child views are looked up only when a new cell is inflated. A recycled cell reuses the
    	// holder stored in its tag.
    	if(convertView == null){
    		holder = new ViewHolder();
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.file_app_gridview_item, null);
    		holder.apkNameTv = (TextView) convertView.findViewById(R.id.tv_apk_name);
    		holder.apkIconIv = (ImageView) convertView.findViewById(R.id.iv_apk_icon);
    		holder.apkTagIv = (ImageView) convertView.findViewById(R.id.iv_file_select_tag);
    		holder.apkSizeTv = (TextView) convertView.findViewById(R.id.tv_apk_size);
    		convertView.setTag(holder);
    	}else {
    		holder = (ViewHolder) convertView.getTag();
		}
    	TransFileInfoVo apkInfo = getItem(position);
    	holder.apkNameTv.setText(apkInfo.getFileName());
		holder.apkIconIv.setImageDrawable(apkInfo.getAppIcon());
		// Formatter chooses the unit, so 1536 bytes is shown in kilobytes rather than as a raw
		// byte count.
		holder.apkSizeTv.setText(Formatter.formatFileSize(mContext, apkInfo.getFileSize()));
		
		// 1002: selected
		if(apkInfo.getFileState() == 1002){
			holder.apkTagIv.setImageResource(2130837708);
		}else{
			holder.apkTagIv.setImageResource(R.drawable.btn_unchecked);
		}

		// 1003: already sent
		if(apkInfo.getFileState() == 1003){
			Util.changeLight(holder.apkIconIv, -80);
			holder.apkTagIv.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.color.listview_alpa);
		}else{
			// Resetting brightness, mark visibility and background is needed because cells are
			// recycled. Without it, a cell that last showed a sent app would stay dimmed.
			Util.changeLight(holder.apkIconIv, 0);
			holder.apkTagIv.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(2130837504);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the four child views of a cell so findViewById runs only once per inflated cell.
	 */
	public static class ViewHolder{
		TextView apkNameTv;
		ImageView apkIconIv;
		ImageView apkTagIv;
		TextView  apkSizeTv;
	}
}
