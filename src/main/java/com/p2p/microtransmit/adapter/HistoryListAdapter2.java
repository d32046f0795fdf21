/*
 * Shows a received or sent history list with a name, source, size or phone number, and an
 * asynchronously loaded preview per row. It has no action button or click handling. In long-click
 * mode, a row whose file state is not 1001 gets a mark and a darkened preview, while 1001 rows
 * stay normal. Darkening works through a color matrix that offsets each RGB channel.
 */
package com.p2p.microtransmit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.asynctask.MyAsyncImageLoader;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.util.List;

/**
 * 首页接收列表或发送历史记录列表
 */
public class HistoryListAdapter2 extends BaseAdapter{
	private Context context;
	private boolean isLongClickMode;
	private List<TransFileInfoVo> transmissionFileList;
	private int windows_width;
	
	public void setLongClickMode(boolean isLongClickMode) {
		this.isLongClickMode = isLongClickMode;
	}
	
	public HistoryListAdapter2(final Context mcontext, List<TransFileInfoVo> list) {
		context = mcontext;
		transmissionFileList = list;
		
		// The context must be an Activity, because it is cast to read the default display's
		// metrics. Any other Context throws ClassCastException here.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		windows_width = metric.widthPixels;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_transfile_loading)
				.showImageForEmptyUri(R.drawable.icon_transfile_loading)
				.showImageOnFail(R.drawable.icon_transfile_loading).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Initializes the shared ImageLoader singleton with the library's default configuration.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return transmissionFileList.size();
	}

	@Override
	public TransFileInfoVo getItem(int position) {
		return transmissionFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	DisplayImageOptions options;
    private ImageLoader imageLoader;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_history_listview_item_view2, null);
			holder.fileNameTv = (TextView) convertView.findViewById(2131165387);
			holder.fileSizeTv = (TextView) convertView.findViewById(2131165388);
			holder.previewIv = (ImageView) convertView.findViewById(2131165386);
			holder.sourceTv = (TextView) convertView.findViewById(2131165389);
			holder.operateIv = (ImageView) convertView.findViewById(2131165390);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TransFileInfoVo fileInfo = getItem(position);
		// file type 4: contact
		if(fileInfo.getFileType() == 4){
			holder.fileNameTv.setText(fileInfo.getFileName());
			holder.sourceTv.setText(context.getString(R.string.file_source_pre)+fileInfo.getSendUser());
			//私用字段存放联系电话
			holder.fileSizeTv.setText(fileInfo.getFilePath());
			// A contact row gets a fixed icon, decoded from resources on every bind. Its file path
			// field holds the phone number shown above.
			holder.previewIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_music));
		}else{

			String fileName = "";
			// file type 3: apk
			if(fileInfo.getFileType() == 3){
				// The app name from the package file is preferred, with the stored file name used
				// when the lookup gives null or an empty name.
				SendAppInfoVo appInfoVo = AndroidUtils.getInstance(context).getAppInfoByFile(fileInfo.getFilePath());
				if(appInfoVo != null){
					fileName = appInfoVo.getAppName();
				}

				if(TextUtils.isEmpty(fileName)){
					fileName = fileInfo.getFileName();
				}

			}else{
				fileName = fileInfo.getFileName();
			}
			holder.fileNameTv.setText(fileName);
			holder.sourceTv.setText(context.getString(R.string.file_source_pre)+fileInfo.getSendUser());
			holder.fileSizeTv.setText(Formatter.formatFileSize(context, fileInfo.getFileSize()));
		    // Preview loading goes to the MyAsyncImageLoader instance for this context, which is
		    // handed the whole item.
		    MyAsyncImageLoader.getInstances(context).displayImage(holder.previewIv, fileInfo);
		}
		
		// Both branches set visibility and brightness because rows are recycled. In long-click
		// mode a 1001 row stays unmarked at full brightness. Any other state shows the mark and
		// darkens the preview by 80.
		if(isLongClickMode){
			if (fileInfo.getFileState() == 1001) {
				holder.operateIv.setVisibility(View.INVISIBLE);
				changeLight(holder.previewIv, 0);
			}else {
				holder.operateIv.setVisibility(View.VISIBLE);
				holder.operateIv.setImageResource(2130837708);
				changeLight(holder.previewIv, -80);
			}
		}else{
			holder.operateIv.setVisibility(View.INVISIBLE);
			changeLight(holder.previewIv, 0);
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		TextView fileNameTv;
		TextView fileSizeTv;
		TextView sourceTv;
		ImageView operateIv;
		ImageView previewIv;
	}
	
	
	/**
	 * Builds a 4x5 color matrix that adds brightness to the red, green and blue outputs and leaves
	 * alpha unchanged. For example, -80 turns a channel value of 200 into 120, with results
	 * clamped to 0..255. A brightness of 0 gives the identity.
	 */
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	
	
}
