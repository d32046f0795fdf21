/*
 * Binds a list of FileInfoVo app entries to grid cells, each showing the name, icon, formatted
 * size and a select tag whose image and visibility follow the entry's file state. getView reuses
 * recycled cells through a ViewHolder kept in the view tag, so every bind has to overwrite each
 * field it touches.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.Util;

import java.util.List;

/**
 * 应用界面的GridView Adapter
 *
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * grid binds its cells again.
     */
    private final List<FileInfoVo> mAppFileInfoList;

    public AppGridAdapter(Context context, List<FileInfoVo> fileInfoList) {
        mContext = context;
        mAppFileInfoList = fileInfoList;
    }

    @Override
    public int getCount() {
        return mAppFileInfoList.size();
    }

    @Override
    public FileInfoVo getItem(int position) {
        return mAppFileInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated and its four child views are looked up only once; a recycled cell
        // gets its holder back from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.transfer_grid_item_app, null);
            holder.apkNameTv = (TextView) convertView.findViewById(R.id.tv_grid_item_app_name);
            holder.apkIconIv = (ImageView) convertView.findViewById(R.id.iv_grid_item_app_icon);
            holder.apkTagIv = (ImageView) convertView.findViewById(R.id.iv_item_select_tag);
            holder.apkSizeTv = (TextView) convertView.findViewById(R.id.tv_grid_item_app_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileInfoVo apkInfo = getItem(position);
        holder.apkNameTv.setText(apkInfo.getFileName());
        holder.apkIconIv.setImageDrawable(apkInfo.getAppIcon());
        holder.apkSizeTv.setText(Formatter.formatFileSize(mContext, apkInfo.getFileSize()));
        // State 1002 gets the selected tag image and every other state gets the normal one, so a
        // reused cell never keeps the previous entry's tag.
        if (apkInfo.getFileState() == 1002) {
            holder.apkTagIv.setImageResource(R.drawable.select_tag_selected);
        } else {
            holder.apkTagIv.setImageResource(R.drawable.select_tag_normal);
        }

        // State 1003 passes -80 to Util.changeLight and hides the tag, while other states pass 0
        // and show it again; both branches set the value because a recycled cell still holds the
        // last entry's setting.
        if (apkInfo.getFileState() == 1003) {
            Util.changeLight(holder.apkIconIv, -80);
            holder.apkTagIv.setVisibility(View.GONE);
        } else {
            Util.changeLight(holder.apkIconIv, 0);
            holder.apkTagIv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView apkNameTv;
        ImageView apkIconIv;
        /**
         * 文件选中标记
         */
        ImageView apkTagIv;
        TextView apkSizeTv;
    }
}
