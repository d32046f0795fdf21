/*
 * Shows picture folders as expandable groups whose children are rows of three picture cells, with
 * the first cell of every folder acting as a select-all tile. getChildrenCount reports rows, not
 * pictures, and getChildView turns a row index into three picture indexes, binds each cell and
 * passes taps on a cell or its select tag to the listeners with the group index and picture index.
 * Pictures load asynchronously through the supplied ImageLoader, preferring the thumbnail path
 * over the file path.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.model.PictureFolderVo;
import com.p2p.microtransmit.utils.Util;

import java.util.List;

public class ExpendableGirdViewAdapter extends BaseExpandableListAdapter {
    private final List<PictureFolderVo> mPictureFolderList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final ImageLoader mImageLoader;

    /**
     * Loading, empty URI and failure all show the default picture; images are cached in memory and
     * on disk, EXIF orientation is applied, RGB_565 uses two bytes per pixel, and the view is not
     * cleared before loading, so a reused cell keeps its old image until the new one arrives.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_picture)
            .showImageForEmptyUri(R.drawable.default_picture)
            .showImageOnFail(R.drawable.default_picture).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();

    public interface OnItemTagClickListener {
        /**
         * Gird View 的item 的选择框被点击时被调用
         *
         * @param view         被点击的View
         * @param groupPostion 所在的group 的索引
         * @param childPosion  所在的child的索引
         */
        void onItemTagClicked(View view, int groupPostion, int childPosion);
    }

    public interface OnItemClickListener {
        /**
         * Grid View 的Item 被点击时被调用
         *
         * @param view         被点击的View
         * @param groupPostion 所在的group 的索引
         * @param childPosion  所在的child的索引
         */
        void onItemClicked(View view, int groupPostion, int childPosion);
    }

    /**
     * Both listeners are optional and read at tap time, so they may be set after the list is on
     * screen.
     */
    private OnItemTagClickListener mItemTagClickListener = null;
    private OnItemClickListener mItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemTagClickListener(OnItemTagClickListener listener) {
        mItemTagClickListener = listener;
    }

    public ExpendableGirdViewAdapter(Context context, ImageLoader imgLoader, List<PictureFolderVo> pictureFolderList) {
        mPictureFolderList = pictureFolderList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imgLoader;
    }

    @Override
    public int getGroupCount() {
        return mPictureFolderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int retCount = mPictureFolderList.get(groupPosition).getPictureList().size();
        // Ceiling division by three: 7 pictures give 7 / 3 = 2 with remainder 1, so 3 rows; 6 give
        // exactly 2 rows, and an empty folder gives 0.
        return retCount % 3 == 0 ? (retCount / 3) : (retCount / 3) + 1;
    }

    @Override
    public PictureFolderVo getGroup(int groupPosition) {
        return mPictureFolderList.get(groupPosition);
    }

    @Override
    public FileInfoVo getChild(int groupPosition, int childPosition) {
        // Indexes single pictures, not rows, so callers pass a picture index such as the one
        // getChildView computes rather than a row's childPosition.
        return mPictureFolderList.get(groupPosition).getPictureList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The row index serves as the id, so it only identifies a row within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Kept in each group view's tag so a recycled header skips the view lookups.
     */
    class GroupViewHolder {
        TextView name;
        TextView count;
        ImageView operate;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new GroupViewHolder();
            convertView = mInflater
                    .inflate(R.layout.transfer_expend_group, null);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.group_folder_name);
            viewHolder.count = (TextView) convertView
                    .findViewById(R.id.group_picbure_count);
            viewHolder.operate = (ImageView) convertView
                    .findViewById(R.id.group_operate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The operate icon switches between the close and open drawables with the group's expanded
        // state.
        if (isExpanded) {
            viewHolder.operate.setImageResource(R.drawable.expend_list_group_close);
        } else {
            viewHolder.operate.setImageResource(R.drawable.expend_list_group_open);
        }
        PictureFolderVo folderVo = getGroup(groupPosition);
        viewHolder.name.setText(folderVo.getFolderName());
        // The count shown comes from getPictureCounts, apart from the picture list that decides
        // how many rows are laid out, and is followed by the unit string from resources.
        viewHolder.count.setText(folderVo.getPictureCounts()
                + mContext.getString(R.string.unit_zhang));
        return convertView;
    }

    /**
     * One per cell, stored in that cell's tag, not in the row's.
     */
    class ChildViewHolder {
        ImageView photoIv;
        ImageView tagIv;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A row is built once with three cells, each of width 0 and weight 1 so they split the row
        // evenly; recycled rows keep these cells, which the loop below reaches by index.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.transfer_expend_row, null);
            LinearLayout ll = (LinearLayout) convertView;
            LinearLayout.LayoutParams child_Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            child_Params.weight = 1;
            for (int i = 0; i < 3; i++) {
                View vg = mInflater.inflate(R.layout.transfer_grid_item_picture, null);
                ll.addView(vg, child_Params);
                ChildViewHolder holder = new ChildViewHolder();
                holder.photoIv = (ImageView) vg
                        .findViewById(R.id.iv_grid_item_icon);
                holder.tagIv = (ImageView) vg
                        .findViewById(R.id.iv_item_select_tag);

                vg.setTag(holder);
            }
        }
        PictureFolderVo folderVo = getGroup(groupPosition);
        LinearLayout ll = (LinearLayout) convertView;
        // Row r covers picture indexes 3r to 3r + 2; e.g. row 2 binds pictures 6, 7 and 8.
        int start = childPosition * 3;
        for (int i = 0; i < 3; i++) {
            final View vg = ll.getChildAt(i);
            final int realChildPostion = start + i;

            // Cells past the end of the list become INVISIBLE rather than GONE, so they still take
            // their third of the width and the last row stays aligned; with 7 pictures, row 2
            // shows picture 6 and hides two cells.
            if (realChildPostion < folderVo.getPictureList().size()) {
                vg.setVisibility(View.VISIBLE);
                final ChildViewHolder holder = (ChildViewHolder) vg.getTag();
                // Listeners are replaced on each bind so a recycled cell reports the group and
                // picture index it shows now, captured in final locals.
                holder.tagIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mItemTagClickListener) {
                            mItemTagClickListener.onItemTagClicked(v, groupPosition, realChildPostion);
                        }
                    }
                });

                vg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mItemClickListener) {
                            mItemClickListener.onItemClicked(v, groupPosition, realChildPostion);
                        }
                    }
                });

                FileInfoVo imageVo = getChild(groupPosition, realChildPostion);

                // 第一项为全选按钮
                if (realChildPostion == 0) {
                    List<FileInfoVo> lists = getGroup(groupPosition).getPictureList();
                    // The flag starts true and only a non-null entry in state 1001 clears it; any
                    // other state, 1003 included, counts as selected, and picture 0 itself is part
                    // of the scan.
                    boolean isAllSelect = true;
                    for (FileInfoVo vo : lists) {
                        if (null != vo) {
                            if (vo.getFileState() == 1001) {
                                isAllSelect = false;
                                break;
                            }
                        }
                    }
                    // Cancelling the pending load and clearing the image keep an earlier bind of
                    // this recycled cell from drawing a photo over the select-all tile, whose look
                    // comes only from its background drawable.
                    mImageLoader.cancelDisplayTask(holder.photoIv);
                    holder.photoIv.setImageResource(0);
                    holder.photoIv.setImageBitmap(null);

                    if (isAllSelect) {
                        holder.photoIv.setBackgroundResource(R.drawable.ic_grid_all_select);
                    } else {
                        holder.photoIv.setBackgroundResource(R.drawable.ic_grid_all_normal);
                    }

                    // The select-all tile has no tag; its taps arrive through the cell listener
                    // with picture index 0.
                    holder.tagIv.setVisibility(View.GONE);
                } else {
                    // Clears any background left by the select-all tile if this cell showed it
                    // before.
                    holder.photoIv.setBackgroundColor(0);
                    holder.tagIv.setVisibility(View.VISIBLE);
                    // Falls back to the full file path when no thumbnail path is set.
                    if (null != imageVo.getThumbpath()) {
                        mImageLoader.displayImage("file:///" + imageVo.getThumbpath(), holder.photoIv, options);
                    } else {
                        mImageLoader.displayImage("file:///" + imageVo.getFilePath(), holder.photoIv, options);
                    }

                    // Each state sets the brightness value and the boolean under
                    // tag_key_item_select, so a reused cell keeps nothing from its last picture:
                    // 1002 stores true, 1003 passes -80 and hides the tag, and any other state
                    // passes 0.
                    if (imageVo.getFileState() == 1002) {
                        holder.tagIv.setImageResource(R.drawable.select_tag_selected);
                        Util.changeLight(holder.photoIv, -80);
                        holder.tagIv.setTag(R.id.tag_key_item_select, true);
                    } else if (imageVo.getFileState() == 1003) {
                        Util.changeLight(holder.photoIv, -80);
                        holder.tagIv.setVisibility(View.GONE);
                        holder.tagIv.setTag(R.id.tag_key_item_select, false);
                    } else {
                        holder.tagIv.setImageResource(R.drawable.select_tag_normal);
                        Util.changeLight(holder.photoIv, 0);
                        holder.tagIv.setTag(R.id.tag_key_item_select, false);
                    }
                }
            } else {
                vg.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // With children not selectable, the list's own child click handling is not used; the
        // per-cell listeners set in getChildView handle every tap.
        return false;
    }
}
