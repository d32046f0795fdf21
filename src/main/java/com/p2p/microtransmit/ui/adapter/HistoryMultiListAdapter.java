/*
 * Shows received files as image rows, each with name, sender and size text. The preview is loaded
 * from the stored image thumbnail or, when none is found, from the file itself. In long-click
 * selection mode a row is marked and dimmed unless its file state is 1001. The list is held by
 * reference, so changes to it, or a new setLongClickMode value, appear only after
 * notifyDataSetChanged.
 */
package com.p2p.microtransmit.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.ThumbnailUtil;
import com.p2p.microtransmit.utils.Util;

import java.util.List;

public class HistoryMultiListAdapter extends BaseAdapter{
	private final Context context;
	private boolean isLongClickMode;
	private final Context appcontext;
	private final List<FileInfoVo> transmissionFileList;
	private final int windows_width;
	private final ImageLoader imageLoader;

	public void setLongClickMode(boolean isLongClickMode) {
		this.isLongClickMode = isLongClickMode;
	}

	/**
	 * The context must be an Activity, since it is cast to one to read the screen width in pixels
	 * into windows_width; any other Context throws ClassCastException.
	 */
	public HistoryMultiListAdapter(final Context context,final List<FileInfoVo> transmissionFileList){
		this.context =context;
		this.appcontext = context.getApplicationContext();
		this.transmissionFileList = transmissionFileList;
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		windows_width = metric.widthPixels;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_picture)
		.showImageForEmptyUri(R.drawable.default_picture)
		.showImageOnFail(R.drawable.default_picture)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader=ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings from the application
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(appcontext));
	}

	@Override
	public int getCount() {
		return transmissionFileList.size();
	}

	@Override
	public FileInfoVo getItem(int position) {
		return transmissionFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.inbox_multi_item, null);
			holder.fileNameTv= (TextView) convertView.findViewById(R.id.inbox_multi_title);
			holder.fileSizeTv=(TextView) convertView.findViewById(R.id.inbox_multi_size);
			holder.previewIv=(ImageView) convertView.findViewById(R.id.inbox_multi_preview);
			holder.sourceTv=(TextView) convertView.findViewById(R.id.inbox_multi_source);
			holder.operateIv=(ImageView) convertView.findViewById(R.id.inbox_multi_tag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfoVo fileInfo = getItem(position);
		holder.fileNameTv.setText(fileInfo.getFileName());
		holder.sourceTv.setText(new StringBuilder(context.getString(R.string.inbox_file_source)).append(fileInfo.getUsernames()).toString());
		holder.fileSizeTv.setText(Formatter.formatFileSize(context, fileInfo.getFileSize()));
		// A thumbnail path from ThumbnailUtil is preferred; an empty or null result falls back to
		// loading the full file. Both use the same placeholder and caching options.
		String thumbPaht=ThumbnailUtil.getImageThumbnailPath(context.getContentResolver(), fileInfo.getFilePath());
		if (TextUtils.isEmpty(thumbPaht)) {
			imageLoader.displayImage("file://"+fileInfo.getFilePath(),holder.previewIv,options);
		}else{
			 imageLoader.displayImage("file://"+thumbPaht,holder.previewIv,options);
		}


		// State 1001 counts as unselected, with the tag hidden and brightness 0. Any other state
		// shows the selected tag and passes -80 to Util.changeLight to dim the preview.
		if(isLongClickMode){
			if(fileInfo.getFileState() == 1001){
				holder.operateIv.setVisibility(View.INVISIBLE);
				Util.changeLight(holder.previewIv, 0);
			}else{
				holder.operateIv.setVisibility(View.VISIBLE);
				holder.operateIv.setImageResource(R.drawable.test_select_tag_grid_selected);
				Util.changeLight(holder.previewIv, -80);
			}
		}else{
			// Outside selection mode the tag is hidden and the brightness reset to 0, so a
			// recycled row that was dimmed does not stay dark.
			holder.operateIv.setVisibility(View.INVISIBLE);
			Util.changeLight(holder.previewIv, 0);
		}
		return convertView;
	}

	public static class ViewHolder{
		ImageView previewIv;
		TextView fileNameTv;
		TextView sourceTv;
		TextView fileSizeTv;
		ImageView operateIv;
	}

	DisplayImageOptions options;
}
