/*
 * Shows the transfer history as one list whose entries are either date headers (itemType 0) or
 * transfer rows: sent (1), received (2) and type 3, which uses the received layout with icon, size
 * and progress hidden. getItemViewType returns itemType and getViewTypeCount returns 4, so
 * recycled views always match the row's layout and every itemType must lie in 0–3. getView fills a
 * row from its FileInfoVo: contact entries are parsed from JSON, and progress is computed from
 * filepos and fileSize. updateProgress changes filepos in the shared list and refreshes it.
 * setLongClickMode decides whether selection marks appear.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.DataTimeUtil;
import com.p2p.microtransmit.utils.StringUtils;
import com.p2p.microtransmit.utils.ThumbnailUtil;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.utils.log.Log;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<FileInfoVo> mDatas;
    /**
     * Contact entries (fileType 5) store a ContactVo as JSON in the file name; this parses it.
     */
    private final Gson gson;
    /**
     * Unlike the grid's options, this resets the view before loading, so a recycled icon does not
     * show an earlier row's picture.
     */
    private final DisplayImageOptions options;
    private final ImageLoader imageLoader;
    private final int wScreen;
    /**
     * Read on each bind; the setter does not refresh the list, so the caller must call
     * notifyDataSetChanged for the change to show.
     */
    private boolean isLongClickMode;

    /**
     * Initializes the process-wide ImageLoader singleton with its default configuration and keeps
     * a reference for the icon loads below.
     */
    public RecordListAdapter(Context context, List<FileInfoVo> recordFileInfoVos) {
        mContext = context;
        mDatas = recordFileInfoVos;
        this.gson = new Gson();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_picture) //
                .showImageForEmptyUri(R.drawable.default_picture) //
                .showImageOnFail(R.drawable.default_picture).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .resetViewBeforeLoading(true).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        wScreen = dm.widthPixels;
    }

    public void setLongClickMode(boolean isClick) {
        isLongClickMode = isClick;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end instead of throwing.
        return position < getCount() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final FileInfoVo recordFileInfoVo = mDatas.get(position);
        // Falls back to the send layout if reading itemType throws.
        int type = 1;
        try {
            type = recordFileInfoVo.getItemType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the fields of the chosen layout are looked up; a time-header holder has only text
        // set, which is why the binding below splits on type 0.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    // 如果是时间项
                    convertView = View.inflate(mContext, R.layout.recordlist_item_time, null);
                    holder.text = (TextView) convertView.findViewById(R.id.tv_time_item);
                    break;
                case 1:
                    // 如果是历史记录中的发送项
                    convertView = View.inflate(mContext, R.layout.recordlist_item_send, null);
                    holder.text = (TextView) convertView.findViewById(R.id.tv_file_name);
                    holder.progress = (TextView) convertView.findViewById(R.id.trans_item_progress);
                    holder.progressLayout = (FrameLayout) convertView.findViewById(R.id.fl_item);
                    holder.selectTag = (ImageView) convertView.findViewById(R.id.iv_select);
                    holder.tv_users = (TextView) convertView.findViewById(R.id.tv_receiver);
                    holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
                    holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
                    holder.iv_file_icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                    holder.iv_send_icon = (ImageView) convertView.findViewById(R.id.iv_send_icon);
                    holder.tv_phone_num = (TextView) convertView.findViewById(R.id.tv_phone_num);
                    break;
                case 2:
                case 3:
                    // 如果是历史记录中的接收项
                    convertView = View.inflate(mContext, R.layout.recordlist_item_receive, null);
                    holder.text = (TextView) convertView.findViewById(R.id.tv_file_name);
                    holder.progress = (TextView) convertView.findViewById(R.id.trans_item_progress);
                    holder.progressLayout = (FrameLayout) convertView.findViewById(R.id.fl_item);
                    holder.selectTag = (ImageView) convertView.findViewById(R.id.iv_select);
                    holder.tv_users = (TextView) convertView.findViewById(R.id.tv_sender);
                    holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
                    holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
                    holder.iv_file_icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                    holder.iv_send_icon = (ImageView) convertView
                            .findViewById(R.id.iv_receive_icon);
                    holder.tv_phone_num = (TextView) convertView.findViewById(R.id.tv_phone_num);
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything in this branch uses holder fields that exist only in the send and receive
        // layouts.
        if (type != 0) {
            if (type == 1) {
                // For contacts, the name row shows the display name and a second line shows the
                // number; if parsing fails, both are cleared.
                if (recordFileInfoVo.getFileType() == 5) {
                    try {
                        ContactVo contact = gson
                                .fromJson(recordFileInfoVo.getFileName(), ContactVo.class);
                        holder.text.setText(contact.getDisplayName());
                        holder.tv_phone_num.setVisibility(View.VISIBLE);
                        holder.tv_phone_num.setText(contact.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.text.setText("");
                        holder.tv_phone_num.setVisibility(View.GONE);
                    }
                } else {
                    // Appends the suffix that StringUtils.getPathSuffix returns for the file path,
                    // unless the name already ends with it.
                    String fileName = String.valueOf(recordFileInfoVo.getFileName());
                    String pathSuffix = StringUtils.getPathSuffix(recordFileInfoVo.getFilePath());
                    holder.text.setText(fileName.endsWith(pathSuffix) ? fileName
                            : new StringBuilder(fileName).append(pathSuffix).toString());
                    holder.tv_phone_num.setVisibility(View.GONE);
                }
                // send_to is a format string that takes the user names.
                holder.tv_users.setText(String.format(
                        mContext.getResources().getString(R.string.send_to),
                        recordFileInfoVo.getUsernames()));
            } else if (type == 2) {
                if (recordFileInfoVo.getFileType() == 5) {
                    try {
                        // The received JSON is trimmed before parsing, unlike the send branch.
                        ContactVo contact = gson.fromJson(recordFileInfoVo.getFileName().trim(),
                                ContactVo.class);
                        holder.text.setText(contact.getDisplayName());
                        holder.tv_phone_num.setVisibility(View.VISIBLE);
                        holder.tv_phone_num.setText(contact.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.text.setText("");
                        holder.tv_phone_num.setVisibility(View.GONE);
                    }
                } else {
                    holder.text.setText(recordFileInfoVo.getFileName());
                    holder.tv_phone_num.setVisibility(View.GONE);
                }
                holder.tv_users.setText(String.format(mContext.getResources().getString(R.string.recv_from), recordFileInfoVo.getUsernames()));
            } else if (type == 3) {
                // These layout changes persist on this view, but only type-3 views reuse type-3
                // rows, so other row types never inherit them.
                holder.text.setSingleLine(false);
                holder.text.setText(recordFileInfoVo.getFileName());
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
                params.leftMargin = Util.dp2Px(mContext, 0);
                holder.tv_users.setText(String.format(mContext.getResources().getString(R.string.recv_message_from), recordFileInfoVo.getUsernames()));
                holder.iv_file_icon.setVisibility(View.GONE);
                holder.tv_file_size.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.tv_progress.setVisibility(View.GONE);
                holder.tv_phone_num.setVisibility(View.GONE);
            }
            // Set for all non-header rows, although type 3 keeps this view hidden.
            holder.tv_file_size.setText(Formatter.formatShortFileSize(mContext,
                    recordFileInfoVo.getFileSize()));
            //加载头像并赋值
            int aid = recordFileInfoVo.getAvatarId();
            // An avatar ID of 0 maps to entry 1 of the array; IDs from 1 to length − 1 use their
            // own entry, and any other value leaves the recycled view's previous image.
            if (aid == 0) {
                holder.iv_send_icon.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[1]);
            } else if (aid > 0 && aid < KeyConstants.AVATAR_PHOTOS_ARRAY.length) {
                holder.iv_send_icon.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[aid]);
            }
            //设置图标
            setFileIcon(recordFileInfoVo, holder.iv_file_icon);

            // In selection mode, state 1002 shows the selected mark; every other state shows the
            // normal mark.
            if (isLongClickMode) {
                holder.selectTag.setVisibility(View.VISIBLE);
                if (recordFileInfoVo.getFileState() == 1002) {
                    holder.selectTag.setImageResource(R.drawable.test_select_tag_grid_selected);
                } else {
                    holder.selectTag.setImageResource(R.drawable.select_tag_normal);
                }
            } else {
                holder.selectTag.setVisibility(View.GONE);
            }
            // A size of 0 or less shows "0%" with no bar, since no percentage can be computed.
            if (recordFileInfoVo.getFileSize() > 0) {
                // Contacts and type 7 show success as soon as they have a size, without a bar.
                if (recordFileInfoVo.getFileType() == 5 || recordFileInfoVo.getFileType() == 7) {
                    //联系人等类型，直接显示完成
                    holder.progress.getLayoutParams().width = 0;
                    setLeftDrawable(2, holder.tv_progress, type);
                } else {
                    if (!recordFileInfoVo.getFileSize().equals(recordFileInfoVo.getFilepos())) {
                        // Integer percent: pos 250 of size 1000 gives 25. The bar then takes 25%
                        // of the container's current width, which is 0 before the first layout.
                        long percent =
                                recordFileInfoVo.getFilepos() * 100 / recordFileInfoVo.getFileSize();
                        holder.progress.getLayoutParams().width =
                                (int) (holder.progressLayout.getWidth() * percent / 100);
                        holder.tv_progress.setText(new StringBuilder(String.valueOf((int) percent)).append("%").toString());
                        holder.tv_progress.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.progress.getLayoutParams().width = 0;
                        setLeftDrawable(2, holder.tv_progress, type);
                    }
                }
            } else {
                // Clears the bar and icon left by a recycled row.
                holder.progress.getLayoutParams().width = 0;
                holder.tv_progress.setText("0%");
                holder.tv_progress.setCompoundDrawables(null, null, null, null);
            }
            // Checked last, so a failed transfer shows the failure text and an empty bar, whatever
            // was set above.
            if (recordFileInfoVo.getFileTransmitStatus() == 1) {
                setLeftDrawable(1, holder.tv_progress, type);
                holder.progress.getLayoutParams().width = 0;
            }
        } else {
            try {
                // The header text comes from the record's insert time; if that conversion throws,
                // the text is left unchanged.
                String timeString = DataTimeUtil.getStandardDate(recordFileInfoVo.getInsertTime().getTime());
                holder.text.setText(timeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * type 1 shows failure, any other value shows success; itemType 1 chooses the send strings,
     * every other itemType the receive strings.
     */
    private void setLeftDrawable(int type, TextView view, int itemType) {
        Drawable leftDrawable;
        if (type == 1) {
            leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_failure);
            if (itemType == 1) {
                view.setText(mContext.getResources().getString(R.string.send_fail));
            } else {
                view.setText(mContext.getResources().getString(R.string.recv_fail));
            }
        } else {
            leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_successful);
            if (itemType == 1) {
                view.setText(mContext.getResources().getString(R.string.send_success));
            } else {
                view.setText(mContext.getResources().getString(R.string.recv_success));
            }
        }
        // 必须设置图片大小，否则不显示
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        // setCompoundDrawables uses the bounds exactly as set, unlike
        // setCompoundDrawablesWithIntrinsicBounds, which is why setBounds comes first.
        view.setCompoundDrawables(leftDrawable, null, null, null);
    }

    /**
     * One holder serves all layouts; for time headers only text is filled in.
     */
    class ViewHolder {
        TextView text;// 文本
        TextView progress;// 进度背景
        FrameLayout progressLayout;// 进度条的容器
        TextView tv_users;// 发送方或接收方
        TextView tv_file_size;// 文件大小
        TextView tv_progress;// 进度数值
        ImageView iv_send_icon;// 发送方或接收方头像
        ImageView iv_file_icon;// 文件图标
        ImageView selectTag;// 选择框
        TextView tv_phone_num;// 联系人电话号码
    }

    /**
     * 返回item的布局类型，即该项数据的itemType。
     */
    @Override
    public int getItemViewType(int position) {
        // If itemType cannot be read, the value from BaseAdapter is kept.
        int type = super.getItemViewType(position);
        try {
            type = mDatas.get(position).getItemType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every itemType that getItemViewType can return, here 0 to 3.
        return 4;
    }

    /**
     * size is only logged. sendOrRecv 1 updates receive rows (itemType 2); any other value updates
     * send rows (itemType 1). The loop stops at the first record whose index matches, even if its
     * itemType does not.
     */
    public void updateProgress(int index, long pos, long size, int sendOrRecv) {
        Log.d("start=========", "index=========" + index + ",pos=========" + pos + ",size=========" + size);
        // Contacts and time headers are skipped before any fileIndex is read.
        for (FileInfoVo file : mDatas) {
            //联系人和时间项不更新
            if (file.getFileType() == 5 || (file.getItemType() == 0)) {
                continue;
            }
            //index完全匹配
            if (file.getFileIndex().equals(index + "")) {
                // An exact match compares the decimal string: index 7 matches "7".
                if (sendOrRecv == 1) {
                    //接收
                    if (file.getItemType() == 2) {
                        file.setFilepos(pos);
                    }
                } else {
                    //发送
                    if (file.getItemType() == 1) {
                        file.setFilepos(pos);
                    }
                }
                break;
            } else if (sendOrRecv == 2 && StringUtils.
                    contains(file.getFileIndex().split(","), index + "")) {
                //多个只会是发送
                if (pos > file.getFilepos()) {
                    // Records whose fileIndex lists several indexes, such as "3,7,9", only move
                    // forward: a smaller pos reported for one of the indexes is ignored.
                    file.setFilepos(pos);
                }
                break;
            }
        }
        // Refreshes even when no record matched.
        notifyDataSetChanged();
    }

    //根据文件类型，设置图标
    private void setFileIcon(FileInfoVo fileInfoVo, ImageView icon) {
        // Cancels any load still running for this recycled ImageView, so a finished load for an
        // earlier row cannot replace this row's icon.
        imageLoader.cancelDisplayTask(icon);
        switch (fileInfoVo.getFileType()) {
            case 1:
                // Type 1 loads the file itself as an image with the shared options.
                imageLoader.displayImage("file://" + fileInfoVo.getFilePath(), icon, options);
                break;
            case 2:
                // Type 2 loads a thumbnail path from ThumbnailUtil with the loader's default
                // options, or shows a default video icon when the path is empty.
                String bitmappath = ThumbnailUtil.getVideoThumbnail(
                        mContext.getContentResolver(), fileInfoVo.getFilePath());
                if (!TextUtils.isEmpty(bitmappath)) {
                    imageLoader.displayImage("file://" + bitmappath, icon);
                } else {
                    icon.setImageResource(R.drawable.default_video);
                }
                break;
            case 3:
                icon.setImageResource(R.drawable.default_audio);
                break;
            case 4:
                icon.setImageResource(R.drawable.default_app);
                break;
            case 5:
                icon.setImageResource(R.drawable.default_contacts);
                break;
            default:
                // Unknown types show no icon.
                icon.setImageBitmap(null);
                break;
        }
    }

}
