/*
 * Drives the home list of received or sent files. Each row shows a name, the source user, a size
 * or phone number, a preview and an action button whose label and style depend on the file type.
 * Types 0 and 2 load thumbnails through ImageLoader, 1 shows a music icon, 3 is an apk and 4 a
 * contact. A contact row keeps its contact as JSON in thumbpath and its phone number in the file
 * path field. Tapping the action button or media icon hands the item to
 * AndroidUtils.transFileInfoOperators, then marks an unread item read in the database and on the
 * object before refreshing.
 */
package com.p2p.microtransmit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.database.SQLiteDBUtil;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.p2p.microtransmit.vo.contact.ContactVo;

import java.util.List;

/**
 * 首页接收列表或发送历史记录列表
 */
public class HistoryListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read on every bind. After setLongClickMode, notifyDataSetChanged is needed before visible
     * rows switch between the action button and the checkbox.
     */
    private boolean isLongClickMode;
    private List<TransFileInfoVo> transmissionFileList;
    private ImageLoader imageLoader;
    /**
     * Parses a contact row's thumbpath JSON back into a ContactVo when its import button is
     * tapped.
     */
    private Gson gson;

    public void setLongClickMode(boolean isLongClickMode) {
        this.isLongClickMode = isLongClickMode;
    }

    public HistoryListAdapter(Context mcontext, List<TransFileInfoVo> list, boolean isContact) {
        context = mcontext;
        transmissionFileList = list;
        // The two option sets differ only in placeholder: pictures fall back to the Android icon
        // and videos to the video icon. The placeholder is used while loading, for an empty URI
        // and on failure. Both sets cache in memory and on disk and decode as RGB_565.
        pictureOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_android)
                .showImageForEmptyUri(R.drawable.icon_android)
                .showImageOnFail(R.drawable.icon_android)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        videoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_video)
                .showImageForEmptyUri(R.drawable.icon_video)
                .showImageOnFail(R.drawable.icon_video)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.gson = new Gson();
        // Initializes the shared ImageLoader singleton with the library's default configuration
        // before any row is bound.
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

    /**
     * Built in the constructor and passed to displayImage for types 0 and 2.
     */
    DisplayImageOptions pictureOptions;
    DisplayImageOptions videoOptions;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_history_listview_item_view, null);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.fileSizeTv = (TextView) convertView.findViewById(R.id.tv_size);
            holder.isReadIv = (ImageView) convertView.findViewById(R.id.iv_new_flag);
            holder.previewIv = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.sourceTv = (TextView) convertView.findViewById(R.id.tv_source);
            holder.operateIv = (ImageView) convertView.findViewById(R.id.iv_item_operate);
            holder.operatorBtn = (TextView) convertView.findViewById(R.id.tv_operate);
            holder.mediaIv = (ImageView) convertView.findViewById(R.id.img_thumb_media);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the listeners created below capture this row's item. The listeners are
        // replaced on every bind, so a recycled view acts on the item it currently shows.
        final TransFileInfoVo fileInfo = getItem(position);

        holder.operatorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canClick is cleared during binding for an imported contact or an installed apk,
                // which turns this button into a no-op for those rows.
                if (fileInfo.isCanClick()) {
                    // file type 4: contact
                    if (fileInfo.getFileType() == 4) {
                        // The contact is rebuilt from the JSON in thumbpath and given the row's id
                        // and type 4 before import. On success, filepos becomes 1 so the next bind
                        // shows the imported label. A null parse result shows a failure toast.
                        ContactVo contactVo = gson.fromJson(fileInfo.getThumbpath(), ContactVo.class);
                        if (contactVo != null) {
                            contactVo.setId(fileInfo.getId());
                            contactVo.setFileType(4);
                            if (AndroidUtils.getInstance(context).transFileInfoOperators(contactVo)) {
                                fileInfo.setFilepos(1L);
                                notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context, R.string.common_operate_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AndroidUtils.getInstance(context).transFileInfoOperators(fileInfo);
                    }

                    // Updates the inbox table and the object together, so the new-item flag hides
                    // on refresh without reloading the list. This runs for any clickable row,
                    // whether or not a contact import succeeded.
                    if (fileInfo.getIsRead() == 0) {
                        SQLiteDBUtil.updateInboxFileReadState(context, fileInfo.getId());
                        fileInfo.setIsRead(1);
                        notifyDataSetChanged();
                    }
                }
            }
        });

        holder.mediaIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media icon skips the canClick check, always hands the item over, and then
                // applies the same read-state update.
                AndroidUtils.getInstance(context).transFileInfoOperators(fileInfo);
                if (fileInfo.getIsRead() == 0) {
                    SQLiteDBUtil.updateInboxFileReadState(context, fileInfo.getId());
                    fileInfo.setIsRead(1);
                    notifyDataSetChanged();
                }
            }
        });
        // Hidden on every bind and shown again only for types 1 and 2, so a recycled row never
        // keeps a media icon from an earlier item.
        holder.mediaIv.setVisibility(View.GONE);
        if (fileInfo.getFileType() == 4) {
            holder.fileNameTv.setText(fileInfo.getFileName());
            holder.sourceTv.setText(context.getString(R.string.file_source_pre) + fileInfo.getSendUser());
            //私用字段存放联系人电话号码
            holder.fileSizeTv.setText(fileInfo.getFilePath());
            holder.isReadIv.setVisibility(fileInfo.getIsRead() == 1 ? View.INVISIBLE : View.VISIBLE);
            holder.previewIv.setImageResource(R.drawable.icon_address);
            holder.operatorBtn.setVisibility(View.VISIBLE);
            // 已经导入过此联系人
            if (fileInfo.getFilepos() == 1L) {
                // A filepos of 1 marks an imported contact. The button switches to the imported
                // style and canClick is cleared so later taps are ignored.
                holder.operatorBtn.setBackgroundResource(R.drawable.selector_transfile_status_received_enable_btn);
                holder.operatorBtn.setText(R.string.common_operate_imported);
                fileInfo.setCanClick(false);
            } else {
                holder.operatorBtn.setBackgroundResource(R.drawable.selector_transfile_status_received_btn);
                holder.operatorBtn.setText(R.string.common_operate_import);
            }
        } else {

            // For an apk, the label is the app name read from the package file. It falls back to
            // the stored file name when that lookup gives null or an empty name.
            String fileName = "";
            // file type 3: apk
            if (fileInfo.getFileType() == 3) {
                SendAppInfoVo appInfoVo = AndroidUtils.getInstance(context).getAppInfoByFile(fileInfo.getFilePath());
                if (appInfoVo != null) {
                    fileName = appInfoVo.getAppName();
                }

                if (TextUtils.isEmpty(fileName)) {
                    fileName = fileInfo.getFileName();
                }

            } else {
                fileName = fileInfo.getFileName();
            }
            holder.fileNameTv.setText(fileName);
            holder.sourceTv.setText(context.getString(R.string.file_source_pre) + fileInfo.getSendUser());
            holder.fileSizeTv.setText(Formatter.formatFileSize(context, fileInfo.getFileSize()));
            holder.isReadIv.setVisibility(fileInfo.getIsRead() == 1 ? View.INVISIBLE : View.VISIBLE);

            // Cancels any load still aimed at this recycled ImageView, so a late image for an
            // earlier row cannot overwrite the current one.
            imageLoader.cancelDisplayTask(holder.previewIv);
            switch (fileInfo.getFileType()) {
                case 0:
                    if (!TextUtils.isEmpty(fileInfo.getThumbpath())) {
                        // Prefers the stored thumbnail and otherwise loads the full picture, both
                        // as file URIs. The picture options supply the placeholder.
                        imageLoader.displayImage("file://" + fileInfo.getThumbpath(), holder.previewIv, pictureOptions, null, null);
                    } else {
                        imageLoader.displayImage("file://" + fileInfo.getFilePath(), holder.previewIv, pictureOptions, null, null);
                    }
                    holder.operatorBtn.setBackgroundResource(R.drawable.selector_transfile_status_received_picture_btn);
                    holder.operatorBtn.setText(R.string.common_operate_view);
                    break;
                case 1:
                    holder.previewIv.setImageResource(R.drawable.icon_music);
                    holder.operatorBtn.setBackgroundResource(R.drawable.selector_transfile_status_received_media_btn);
                    holder.operatorBtn.setText(R.string.common_operate_listen);
                    holder.mediaIv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (!TextUtils.isEmpty(fileInfo.getThumbpath())) {
                        imageLoader.displayImage("file://" + fileInfo.getThumbpath(), holder.previewIv, videoOptions, null, null);
                    } else {
                        // Without a thumbnail, the video icon is set directly instead of going
                        // through the loader.
                        holder.previewIv.setImageResource(R.drawable.icon_video);
                    }
                    holder.operatorBtn.setBackgroundResource(R.drawable.selector_transfile_status_received_media_btn);
                    holder.operatorBtn.setText(R.string.common_operate_listen);
                    holder.mediaIv.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // The icon is read from the apk file itself, with the generic app icon used
                    // when that gives null.
                    Drawable drawable = Util.getApkFileIcon(context, fileInfo.getFilePath());
                    if (drawable != null) {
                        holder.previewIv.setImageDrawable(drawable);
                    } else {
                        holder.previewIv.setImageResource(R.drawable.icon_app);
                    }
                    holder.operatorBtn.setBackgroundResource(R.drawable.selector_transfile_status_received_app_btn);

                    // For an installed package, the button gets another label and canClick is
                    // cleared so taps do nothing. Otherwise the button offers install.
                    if (AndroidUtils.getInstance(context).checkApkInstall(fileInfo.getFilePath())) {
                        holder.operatorBtn.setText(2131362004);
                        fileInfo.setCanClick(false);
                    } else {
                        holder.operatorBtn.setText(R.string.common_operate_install);
                    }
                    break;
                default:
                    break;
            }
        }

        // In long-click mode the action button is removed from the layout and the checkbox
        // reflects state 1002. Otherwise the checkbox is only made invisible, so it still takes up
        // its space.
        if (isLongClickMode) {
            holder.operateIv.setVisibility(View.VISIBLE);
            holder.operatorBtn.setVisibility(View.GONE);
            // 1002: selected
            if (fileInfo.getFileState() == 1002) {
                holder.operateIv.setImageResource(R.drawable.btn_checked);
            } else {
                holder.operateIv.setImageResource(R.drawable.btn_unchecked);
            }
        } else {
            holder.operateIv.setVisibility(View.INVISIBLE);
            holder.operatorBtn.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's eight child views, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        TextView fileNameTv;
        TextView fileSizeTv;
        TextView sourceTv;
        TextView operatorBtn;
        ImageView isReadIv;
        ImageView operateIv;
        ImageView previewIv;
        ImageView mediaIv;
    }
}
