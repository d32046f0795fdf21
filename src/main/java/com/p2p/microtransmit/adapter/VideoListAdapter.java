/*
 * Shows a list of video files, where each row has the file name, a readable size and a thumbnail
 * loaded asynchronously from the thumbnail path. The file state decides how a row looks. State
 * 1002 shows a checked mark, state 1003 dims the preview, hides the mark and sets a disabled
 * background, and every other state shows the normal selectable look. Rows are recycled through a
 * ViewHolder kept as the view tag, so each bind sets every view again.
 */
package com.p2p.microtransmit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<TransFileInfoVo> mVideoFileList;
    private ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * The list is kept by reference, so changes a caller makes to it appear once the caller calls
     * notifyDataSetChanged.
     */
    public VideoListAdapter(Context context, List<TransFileInfoVo> videoFileList) {
        this.mContext = context;
        this.mVideoFileList = videoFileList;

        // video_default is shown while loading, for an empty URI and when decoding fails.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.video_default).showImageForEmptyUri(R.drawable.video_default)
                .showImageOnFail(R.drawable.video_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return mVideoFileList.size();
    }

    @Override
    public TransFileInfoVo getItem(int position) {
        return mVideoFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.manager_image_item, null);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.img_name_tv);
            holder.previewIv = (ImageView) convertView.findViewById(R.id.preview_view);
            holder.fileSelectTag = (ImageView) convertView.findViewById(R.id.image_select_view);
            holder.fileDesc = (TextView) convertView.findViewById(R.id.img_desc_tv);
            holder.relativeLayout2 = (RelativeLayout) convertView.findViewById(R.id.relativelayout2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TransFileInfoVo videoInfo = getItem(position);
        holder.fileNameTv.setText(videoInfo.getFileName());
        // formatFileSize turns the byte count into a short size string with a unit, following the
        // device locale.
        holder.fileDesc.setText(Formatter.formatFileSize(mContext, videoInfo.getFileSize()));
        imageLoader.displayImage("file://" + videoInfo.getThumbpath(), holder.previewIv, options, null, null);

        // 1002 is the only state drawn with a checked mark. Every other state gets the unchecked
        // image, so a recycled row never keeps a stale check.
        if (videoInfo.getFileState() == 1002) {
            holder.fileSelectTag.setImageResource(R.drawable.check_selected);
        } else {
            holder.fileSelectTag.setImageResource(R.drawable.check_normal);
        }

        int fileState = videoInfo.getFileState();
        // disabled entries are dimmed and cannot be selected
        if (fileState == 1003) {
            // The value -80 darkens the preview. The else branch passes 0, so a recycled view that
            // was dimmed for a disabled row is restored.
            Util.changeLight(holder.previewIv, -80);
            holder.fileSelectTag.setVisibility(View.GONE);
            holder.relativeLayout2.setBackgroundResource(R.color.line_disable);
        } else {
            Util.changeLight(holder.previewIv, 0);
            holder.fileSelectTag.setVisibility(View.VISIBLE);
            holder.relativeLayout2.setBackgroundResource(R.drawable.line_press_selector);
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView fileNameTv;
        ImageView previewIv;
        ImageView fileSelectTag;
        RelativeLayout relativeLayout2;
        TextView fileDesc;
    }
}
