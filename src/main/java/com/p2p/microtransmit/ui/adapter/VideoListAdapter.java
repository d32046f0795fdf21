/*
 * Binds a list of video entries to list rows. Each row shows the file's name, its formatted size
 * and its thumbnail, plus a selection tag whose look follows the entry's file state. getView
 * inflates transfer_list_item only when no recycled row is passed; otherwise it reuses the
 * ViewHolder stored as the row's tag. Taps on the tag go to the listener set through
 * setOnItemTagClickListener, along with the row position, and are ignored while no listener is
 * set.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.Util;

import java.util.List;

@SuppressWarnings("deprecation")
public class VideoListAdapter extends BaseAdapter{
	
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<FileInfoVo> mVideoFileList;
	private final ImageLoader mImageLoader;
	/**
	 * Shared by every row: the default_video drawable is shown while a thumbnail loads, when the
	 * URI is empty and when loading fails. Loaded thumbnails are kept in the memory cache.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
														.showImageOnLoading(R.drawable.default_video)
														.showImageForEmptyUri(R.drawable.default_video)
														.showImageOnFail(R.drawable.default_video)
														.cacheInMemory(true)
														.build();
	private OnItemTagClickListener mOnItemTagClickListener;
	
	public void setOnItemTagClickListener(
			OnItemTagClickListener onItemTagClickListener) {
		this.mOnItemTagClickListener = onItemTagClickListener;
	}

	public interface OnItemTagClickListener{
		void onItemTagClicked(View view, int position);
	}
	
	public VideoListAdapter(Context context, ImageLoader imageLoader, List<FileInfoVo> videoFileList){
		this.mContext = context;
		// The list reference is kept as passed, so getCount and getItem read the caller's current
		// contents.
		this.mVideoFileList = videoFileList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mImageLoader = imageLoader;
		
	}
	
	@Override
	public int getCount() {
		return mVideoFileList.size();
	}

	@Override
	public FileInfoVo getItem(int position) {
		return mVideoFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.transfer_list_item, null);
			holder.fileNameTv = (TextView)convertView.findViewById(R.id.tv_list_item_name);
			holder.previewIv = (ImageView)convertView.findViewById(R.id.iv_list_item_icon);
			holder.fileSelectTag = (ImageView)convertView.findViewById(R.id.iv_item_select_tag);
			holder.fileDesc = (TextView)convertView.findViewById(R.id.tv_list_item_desc);
			holder.viewLayout = (RelativeLayout)convertView.findViewById(R.id.layout_list_item);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		FileInfoVo videoInfo = getItem(position);
		holder.fileNameTv.setText(videoInfo.getFileName());
		holder.fileDesc.setText(Formatter.formatFileSize(mContext, videoInfo.getFileSize()));
		mImageLoader.displayImage("file:///" + videoInfo.getThumbpath(), holder.previewIv, options);
		
		if(videoInfo.getFileState() == 1002){
			holder.fileSelectTag.setImageResource(R.drawable.select_tag_selected);
		}else{
			holder.fileSelectTag.setImageResource(R.drawable.select_tag_normal);
		}

		holder.previewIv.setTag("drag");
		
		// Both branches set brightness and tag visibility, because a recycled row may still carry
		// the dimmed, hidden-tag look of an earlier entry in state 1003.
		if (videoInfo.getFileState() == 1003) {
			Util.changeLight(holder.previewIv, -80);
			holder.fileSelectTag.setVisibility(View.GONE);
		} else {
			Util.changeLight(holder.previewIv, 0);
			holder.fileSelectTag.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind so that the captured position matches the entry now
		// shown in a recycled row.
		holder.fileSelectTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemTagClickListener != null){
					mOnItemTagClickListener.onItemTagClicked(v, position);
				}
			}
		});
		
		return convertView;
	}
	
	
	public static class ViewHolder{
		RelativeLayout viewLayout;
		TextView fileNameTv;
		ImageView previewIv;
		ImageView fileSelectTag;
		TextView fileDesc;
	}
	
}
