/*
 * Binds audio FileInfoVo entries to list rows showing a name, thumbnail, formatted size and select
 * tag, and forwards taps on that tag to an optional listener along with the row position.
 * Thumbnails load asynchronously through the ImageLoader passed in, with options that show a
 * default audio drawable while loading, for an empty URI and on failure. Rows are recycled through
 * a ViewHolder stored in the view tag, so each bind rewrites the text, tag image, brightness
 * value, tag visibility and click listener.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.p2p.microtransmit.utils.StringUtils;
import com.p2p.microtransmit.utils.Util;

import java.util.List;

/**
 * 音乐界面的ListView Adapter
 *
 */
public class AudioListAdapter extends BaseAdapter {
    public static class ViewHolder {
        /**
         * 文件名
         */
        TextView fileNameTv;
        /**
         * 预览图标
         */
        ImageView previewIv;
        /**
         * 文件被选中时标记
         */
        ImageView fileSelectTag;
        /**
         * 文件描述
         */
        TextView fileDesc;
        /**
         * 文件整体容器
         */
        RelativeLayout viewLayout;
    }

    private final Context mContext;
    private final List<FileInfoVo> mMusicFileList;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    /**
     * Built once per adapter and shared by every row; decoded thumbnails are also kept in the
     * loader's memory cache.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_audio)
            .showImageForEmptyUri(R.drawable.default_audio).showImageOnFail(R.drawable.default_audio).cacheInMemory(true).build();

    public AudioListAdapter(Context context, ImageLoader imgLoader, List<FileInfoVo> musicFileList) {
        mContext = context;
        mMusicFileList = musicFileList;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = imgLoader;
    }

    /**
     * 文件条目选中按钮点击回调接口类
     *
     */
    public interface OnItemTagClickListener {
        /**
         * 按钮被点击时被调用
         *
         * @param view     视图
         * @param position 条目对应索引
         */
        void onItemTagClicked(View view, int position);
    }

    /**
     * May stay null or be set at any time, since the click handler reads it when the tag is
     * tapped, not when the row is bound.
     */
    private OnItemTagClickListener mOnItemTagClickListener;

    public void setOnItemTagClickListener(OnItemTagClickListener onItemTagClickListener) {
        mOnItemTagClickListener = onItemTagClickListener;
    }

    @Override
    public int getCount() {
        return mMusicFileList.size();
    }

    @Override
    public FileInfoVo getItem(int position) {
        return mMusicFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, and the views found here are kept in the holder so later
            // binds skip the lookups.
            convertView = mInflater.inflate(R.layout.transfer_list_item, null);
            viewHolder.fileNameTv = (TextView) convertView.findViewById(R.id.tv_list_item_name);
            viewHolder.previewIv = (ImageView) convertView.findViewById(R.id.iv_list_item_icon);
            viewHolder.fileSelectTag = (ImageView) convertView.findViewById(R.id.iv_item_select_tag);
            viewHolder.fileDesc = (TextView) convertView.findViewById(R.id.tv_list_item_desc);
            viewHolder.viewLayout = (RelativeLayout) convertView.findViewById(R.id.layout_list_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read straight from the list, which gives the same entry getItem would.
        FileInfoVo fileInfo = mMusicFileList.get(position);
        String fileName = fileInfo.getFileName();
        // 文件名为空时用路径中的文件名代替
        if (TextUtils.isEmpty(fileName)) {
            fileName = StringUtils.getPathSubName(fileInfo.getFilePath());
        }

        viewHolder.fileNameTv.setText(fileName);
        // Formatter.formatFileSize turns the byte count into a short size string for the context's
        // locale.
        viewHolder.fileDesc.setText(Formatter.formatFileSize(mContext, fileInfo.getFileSize()));
        // Every state other than 1002 resets the tag to the normal image, so a recycled row
        // doesn't show the last entry's selection.
        if (fileInfo.getFileState() == 1002) {
            viewHolder.fileSelectTag.setImageResource(R.drawable.select_tag_selected);
        } else {
            viewHolder.fileSelectTag.setImageResource(R.drawable.select_tag_normal);
        }

        mImageLoader.displayImage("file:///" + fileInfo.getThumbpath(), viewHolder.previewIv, options);
        // This string tag sits on the preview image, while the holder is on convertView, so it
        // does not disturb recycling.
        viewHolder.previewIv.setTag("drag");

        // State 1003 passes -80 to Util.changeLight and hides the select tag; other states pass 0
        // and show the tag again so a reused row loses the previous setting.
        if (fileInfo.getFileState() == 1003) {
            Util.changeLight(viewHolder.previewIv, -80);
            viewHolder.fileSelectTag.setVisibility(View.GONE);
        } else {
            Util.changeLight(viewHolder.previewIv, 0);
            viewHolder.fileSelectTag.setVisibility(View.VISIBLE);
        }

        // A fresh listener is attached on every bind so a recycled row reports the position it
        // shows now, not the one it was built for; position is final so the anonymous class can
        // capture it.
        viewHolder.fileSelectTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemTagClickListener) {
                    mOnItemTagClickListener.onItemTagClicked(v, position);
                }
            }
        });
        return convertView;
    }
}
