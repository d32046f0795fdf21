/*
 * Backs an expandable list of outgoing transfers. Each group is a receiving user from groupList,
 * and childList holds that user's files at the same index, so the two lists must stay aligned in
 * size and order. A group row shows the user's avatar, name, file count and how many files have
 * transfer status 1, which are counted as failures. A child row shows a file's name, a type
 * description, an icon and a progress bar whose width follows filepos over fileSize.
 * refreshFileStatus and setAllFileIndex change the shared TransFileInfoVo objects and then call
 * notifyDataSetChanged, and thumbnails load asynchronously through the shared Universal Image
 * Loader instance set up in the constructor.
 */
package com.p2p.microtransmit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.p2p.microtransmit.vo.UserInfoVo;
import com.p2p.microtransmit.vo.contact.ContactVo;

import java.util.ArrayList;
import java.util.List;

public class SendFilesExpendableAdapter extends BaseExpandableListAdapter {

    public static List<TransFileInfoVo> fileCountList = new ArrayList<TransFileInfoVo>();

    private List<UserInfoVo> groupList;
    /**
     * Runs parallel to groupList, so entry i holds the files for user i. getChildrenCount and
     * getChild index into it directly, so a group without a matching inner list throws.
     */
    private List<List<TransFileInfoVo>> childList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The full display width in pixels is used as the 100% width of each child's progress bar, not
     * the row's measured width.
     */
    private int screenWidth;


    private ImageLoader imageLoader;
    DisplayImageOptions options;

    public SendFilesExpendableAdapter(Context context,
                                      List<UserInfoVo> groupList, List<List<TransFileInfoVo>> childList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.childList = childList;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // The loading, empty-URI and failure states all show default_img. RGB_565 stores two bytes
        // per pixel instead of four, at the cost of alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img).showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // ImageLoader is a process-wide singleton, and init must have run before getChildView
        // calls displayImage.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getGroupCount() {

        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public UserInfoVo getGroup(int groupPosition) {
        // Returns null for an empty groupList instead of throwing, and getGroupView checks for
        // that null. A non-empty list with an out-of-range position still throws.
        return groupList.size() > 0 ? groupList.get(groupPosition) : null;
    }

    @Override
    public TransFileInfoVo getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they repeat across groups and shift when items move.
        // hasStableIds returns false to match this.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Finds the first group whose user id matches, then sets status on the first non-contact file
     * in it whose file index equals index. For example, userId 7 in group 2 with index 3 updates
     * only the file with index 3 in childList.get(2). When no group matches, nothing is redrawn.
     * When the group matches but no file does, the list still redraws with no changes.
     */
    public void refreshFileStatus(int userId, int index, int status) {
        int groupPosition = -1;
        for (int i = 0; i < getGroupCount(); i++) {
            if (groupList.get(i).getUserId() == userId) {
                groupPosition = i;
                break;
            }
        }
        if (groupPosition >= 0) {
            for (TransFileInfoVo file : childList.get(groupPosition)) {
                // contacts carry no file index
                if (file.getFileType() == 4)
                    continue;

                if (file.getFileIndex() == index) {
                    file.setTransStatus(status);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks every file in every group with index -1. After this, refreshFileStatus matches a file
     * only when it is called with index -1.
     */
    public void setAllFileIndex() {
        for (List<TransFileInfoVo> fileList : childList) {
            for (TransFileInfoVo vo : fileList) {
                vo.setFileIndex(-1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.hotspots_sendfile_group_list_item, null);
            holder.avatarPhotos = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.fileCount = (TextView) convertView.findViewById(R.id.total_file_tv);
            holder.sendFail = (TextView) convertView.findViewById(R.id.send_fail_tv);
            holder.operate = (ImageView) convertView.findViewById(R.id.group_operate_iv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow is set on every bind because a recycled group view keeps the previous row's
        // icon.
        if (isExpanded) {
            holder.operate.setImageResource(R.drawable.icon_btn_up);
        } else {
            holder.operate.setImageResource(R.drawable.icon_btn_down);
        }
        UserInfoVo userInfo = getGroup(groupPosition);
        if (userInfo != null) {
            // getAvatarPhotos is used as an array index, so it must fall within
            // AVATAR_PHOTOS_ARRAY or this line throws.
            holder.avatarPhotos.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[userInfo.getAvatarPhotos()]);
            holder.userName.setText(userInfo.getUserName());
            // Appending "" makes the count a String. Passing the bare int to setText would treat
            // it as a string resource id.
            holder.fileCount.setText(getChildrenCount(groupPosition) + "");

            // For child statuses 0, 1, 1 the failure label reads 2. It is recomputed on every
            // bind, so it follows changes made through refreshFileStatus.
            int failCount = 0;
            int count = childList.get(groupPosition).size();
            for (int i = 0; i < count; i++) {
                TransFileInfoVo childInfo = getChild(groupPosition, i);
                // 发送失败的数量
                if (childInfo.getTransStatus() == 1) {
                    failCount++;
                }
            }
            holder.sendFail.setText(failCount + "");
        }

        return convertView;
    }

    class GroupViewHolder {
        public ImageView avatarPhotos;
        public TextView userName;
        public TextView fileCount;
        public TextView sendFail;
        public ImageView operate;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hotspots_send_file_child_list_item, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.file_icon_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.descOneTv = (TextView) convertView.findViewById(R.id.tv_file_desc_one);
            holder.descTwoTv = (TextView) convertView.findViewById(R.id.tv_file_desc_two);
            holder.percentTv = (TextView) convertView.findViewById(R.id.file_percent);
            holder.operatorBtn = (Button) convertView.findViewById(R.id.file_operator_btn);
            holder.progressTv = (TextView) convertView.findViewById(R.id.send_percent);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A recycled row may still carry another file's state, so the button is hidden and any
        // pending thumbnail load for this ImageView is cancelled before binding. Otherwise a slow
        // earlier load could finish into this row.
        holder.operatorBtn.setVisibility(View.GONE);
        imageLoader.cancelDisplayTask(holder.iconIv);

        TransFileInfoVo childInfo = getChild(groupPosition, childPosition);
        int fileType = childInfo.getFileType();
        holder.descTwoTv.setVisibility(View.GONE);
        // Type 4 rows are cast to ContactVo without a check. A contact is always shown as
        // transferred, with a zero-width progress bar.
        if (fileType == 4) {
            ContactVo contact = (ContactVo) childInfo;
            holder.iconIv.setImageResource(R.drawable.icon_contact);
            holder.nameTv.setText(contact.getDisplayName());
            holder.descOneTv.setText(contact.getPhoneNumber());
            holder.percentTv.setText(R.string.transfer_success);
            ViewGroup.LayoutParams layoutParams = holder.progressTv.getLayoutParams();
            layoutParams.width = 0;
        } else {
        	String fileName ="";
        	// For type 3, the name comes from the app info read from the APK file. It falls back
        	// to the file name when that lookup returns null or an empty name.
        	if(childInfo.getFileType() == 3){
        		SendAppInfoVo appInfoVo = AndroidUtils.getInstance(context).getAppInfoByFile(childInfo.getFilePath());
        		if(appInfoVo!=null){
        			fileName = appInfoVo.getAppName();
        		}
        		if(TextUtils.isEmpty(fileName)){
        			fileName = childInfo.getFileName();
        		}
        	}else{
        		 fileName = childInfo.getFileName();
        	}
            holder.nameTv.setText(fileName);
            // 计算百分比
            if (childInfo.getFileSize() > 0) {
                // A completed file, where filepos equals fileSize, shows the success text and a
                // zero-width bar. A size of zero or less skips the division and shows no
                // percentage.
                if (childInfo.getFileSize() == childInfo.getFilepos()) {
                    holder.percentTv.setText(R.string.transfer_success);
                    ViewGroup.LayoutParams layoutParams = holder.progressTv.getLayoutParams();
                    layoutParams.width = 0;
                } else {
                    // Multiplying by 100 before dividing keeps integer precision, and 100L makes
                    // the product a long. For example, filepos 512 of fileSize 2048 gives 25%,
                    // which on a 1080 px wide screen makes the bar 270 px.
                    long percent = childInfo.getFilepos() * 100L / childInfo.getFileSize();
                    holder.percentTv.setText(percent + "%");
                    ViewGroup.LayoutParams layoutParams = holder.progressTv.getLayoutParams();
                    layoutParams.width = (int) (screenWidth * percent / 100);
                }
            } else {
                holder.percentTv.setText("");
                ViewGroup.LayoutParams layoutParams = holder.progressTv.getLayoutParams();
                layoutParams.width = 0;
            }

            if (fileType == 1) {
                holder.descOneTv.setText(String.format(context.getString(R.string.file_size_desc), context.getString(R.string.music)));
                holder.operatorBtn.setBackgroundResource(R.drawable.list_pause_selector);
                // getDefaultIconBitmap returns null when decoding runs out of memory. Each file
                // type then falls back to setImageResource and lets the view load the drawable
                // itself.
                Bitmap defaultBitmap = getDefaultIconBitmap(R.drawable.icon_music);
                if (defaultBitmap != null) {
                    holder.iconIv.setImageBitmap(defaultBitmap);
                } else {
                    holder.iconIv.setImageResource(R.drawable.icon_music);
                }
            } else if (fileType == 3) {
                holder.descOneTv.setText(String.format(context.getString(R.string.file_size_desc), context.getString(R.string.application)));
                Drawable icon = Util.getApkFileIcon(context, childInfo.getFilePath());
                if (icon != null) {
                    // The APK icon may be any drawable type, so it is set as a drawable.
                    holder.iconIv.setImageDrawable(icon);
                } else {
                    Bitmap defaultBitmap = getDefaultIconBitmap(R.drawable.icon_application);
                    if (defaultBitmap != null) {
                        holder.iconIv.setImageBitmap(defaultBitmap);
                    } else {
                        holder.iconIv.setImageResource(R.drawable.icon_application);
                    }
                }
            } else if (fileType == 2) {
                holder.descOneTv.setText(String.format(context.getString(R.string.file_size_desc), context.getString(R.string.video)));
                if (TextUtils.isEmpty(childInfo.getThumbpath())) {
                    Bitmap defaultBitmap = getDefaultIconBitmap(R.drawable.icon_video);
                    if (defaultBitmap != null) {
                        holder.iconIv.setImageBitmap(defaultBitmap);
                    } else {
                        holder.iconIv.setImageResource(R.drawable.icon_video);
                    }
                } else {
                    imageLoader.displayImage("file://" + childInfo.getThumbpath(), holder.iconIv, options, null, null);
                }
            } else if (fileType == 0) {
                holder.descOneTv.setText(String.format(context.getString(R.string.file_size_desc), context.getString(R.string.picture)));
                // A picture uses its thumbnail when one exists and otherwise loads the full image
                // file. default_img is shown while loading or if loading fails.
                if (!TextUtils.isEmpty(childInfo.getThumbpath())) {
                    imageLoader.displayImage("file://" + childInfo.getThumbpath(), holder.iconIv, options, null, null);
                } else {
                    imageLoader.displayImage("file://" + childInfo.getFilePath(), holder.iconIv, options, null, null);
                }
            }
        }
        return convertView;
    }

    /**
     * Decodes a drawable resource into a Bitmap. It returns null instead of letting an
     * OutOfMemoryError escape.
     */
    private Bitmap getDefaultIconBitmap(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        opts.inJustDecodeBounds = false;
        Bitmap defaultBitmap = null;
        try {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), id, opts);
        } catch (OutOfMemoryError e) {

        }
        return defaultBitmap;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Holds the views of one child row and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class ChildViewHolder {
        ImageView iconIv;
        TextView nameTv;
        TextView descOneTv;
        TextView descTwoTv;
        Button operatorBtn;

        public TextView percentTv;
        public TextView progressTv;
    }
}
