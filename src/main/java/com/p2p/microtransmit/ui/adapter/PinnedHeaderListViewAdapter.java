/*
 * Lays out photos as a sectioned grid with pinned headers, three cells to a row. initIndex sorts
 * the shared photo list newest first by add-time string and groups photos with equal strings into
 * one section. Each section's list starts with a null placeholder, which getItemView draws as a
 * "select all" cell. Listeners receive the section and the cell's index in that list, so index 0
 * is the placeholder and photos start at 1. After the photo list changes, call
 * notifyDataSetChanged(true) so the sections are rebuilt before views are bound again.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.ui.view.SectionedBaseAdapter;
import com.p2p.microtransmit.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinnedHeaderListViewAdapter extends SectionedBaseAdapter {
    private final Context mContext;

    private final LayoutInflater mInflater;

    /**
     * The caller's list, not a copy; initIndex sorts it in place, so the caller sees the new order
     * too.
     */
    private final List<FileInfoVo> mPhotoList;

    /**
     * Section key to its cells; element 0 of every value is the null placeholder, so a section
     * with n photos holds n + 1 entries.
     */
    private Map<String, List<FileInfoVo>> mPhotoMap;

    /**
     * Section keys in first-seen order of the sorted list; a section number is an index into this
     * list.
     */
    private List<String> mSectionList;

    /**
     * The same placeholder drawable is shown while loading, for an empty URI and on failure;
     * RGB_565 uses two bytes per pixel instead of four.
     */
    private final DisplayImageOptions options;

    private final ImageLoader mImageLoader;

    /**
     * position is an index into getItemList(section), placeholder included, not a grid row number.
     */
    public interface OnItemTagClickListener {
        void onItemTagClicked(View tag, int section, int position);
    }

    public void setOnItemTagClickListener(OnItemTagClickListener listener) {
        mItemTagClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View tag, int section, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private OnItemTagClickListener mItemTagClickListener;
    private OnItemClickListener mItemClickListener;

    /**
     * initIndex runs last because it needs mPhotoList to be assigned.
     */
    public PinnedHeaderListViewAdapter(Context context, ImageLoader imageLoader, List<FileInfoVo> list) {
        super();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_picture) //
                .showImageForEmptyUri(R.drawable.default_picture) //
                .showImageOnFail(R.drawable.default_picture).cacheInMemory(true).cacheOnDisk( //
                        true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false) //
                .build();
        mItemTagClickListener = null;
        mItemClickListener = null;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPhotoList = list;
        mImageLoader = imageLoader;
        initIndex();
    }

    /**
     * Pass true whenever photos were added, removed or changed their add time; with false, the
     * existing sections and maps are reused as they are.
     */
    public void notifyDataSetChanged(boolean init) {
        if (init) {
            initIndex();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds both the map and the section list from scratch, so it can be called again after any
     * change to mPhotoList. Every getAddTime() must be non-null, because compareTo is called on
     * it.
     */
    private void initIndex() {
        mPhotoMap = new HashMap<>();
        Collections.sort(mPhotoList, new Comparator<FileInfoVo>() {
            @Override
            public int compare(FileInfoVo lhs, FileInfoVo rhs) {
                // Arguments are swapped to sort in descending string order, so sections run from
                // the newest time string to the oldest.
                return rhs.getAddTime().compareTo(lhs.getAddTime());
            }
        });
        mSectionList = new ArrayList<>();
        for (int i = 0; i < mPhotoList.size(); i++) {
            FileInfoVo fileInfoVo = mPhotoList.get(i);
            String sectionName = fileInfoVo.getAddTime();
            List<FileInfoVo> tempPhotoList;
            // After the sort, equal time strings sit next to each other, so each new key appends
            // the next section in order.
            if (!mPhotoMap.containsKey(sectionName)) {
                mSectionList.add(sectionName);
                tempPhotoList = new ArrayList<>();
                tempPhotoList.add(null);// 给每一个section加一个item，用于显示“全选”
                mPhotoMap.put(sectionName, tempPhotoList);
            } else {
                tempPhotoList = mPhotoMap.get(sectionName);
            }
            tempPhotoList.add(fileInfoVo);
        }
    }

    @Override
    public FileInfoVo getItem(int section, int position) {
        // Returns null for position 0, the placeholder; out-of-range indexes throw.
        return mPhotoMap.get(mSectionList.get(section)).get(position);
    }

    public List<FileInfoVo> getItemList(int section) {
        return mPhotoMap.get(mSectionList.get(section));
    }


    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mSectionList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Row count for the section, placeholder included, rounded up: 7 photos give a count of 8,
        // and 8 / 3 = 2 with remainder 2, so 3 rows.
        int count = mPhotoMap.get(mSectionList.get(section)).size();
        if (count % 3 == 0) {
            return count / 3;
        } else {
            return (count / 3) + 1;
        }
    }

    @Override
    public View getItemView(final int section, final int position, View convertView,
                            ViewGroup parent) {
        if (convertView == null) {
            // A new row gets three cells, each carrying its own ViewHolder; a recycled row already
            // has them, so only binding follows.
            convertView = mInflater.inflate(R.layout.transfer_expend_row, null);
            LinearLayout rowLayout = (LinearLayout) convertView;
            LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 splits the row into three equal cells.
            childLayoutParams.weight = 1;
            for (int i = 0; i < 3; i++) {
                View childView = mInflater.inflate(R.layout.transfer_grid_item_picture, null);
                rowLayout.addView(childView, childLayoutParams);
                ViewHolder childViewHolder = new ViewHolder();
                childViewHolder.photoIv = (ImageView) childView.findViewById(R.id.iv_grid_item_icon);
                childViewHolder.tagIv = (ImageView) childView.findViewById(R.id.iv_item_select_tag);
                childView.setTag(childViewHolder);
            }
        }
        LinearLayout rowLayout = (LinearLayout) convertView;
        // Index of the row's first cell in the section list: row 2 covers cells 6, 7 and 8.
        final int childIndex = position * 3;
        for (int i = 0; i < 3; i++) {
            View childView = rowLayout.getChildAt(i);
            final int realChildPostion = childIndex + i;
            if (realChildPostion < mPhotoMap.get(mSectionList.get(section)).size()) {
                // Click listeners are set again on every bind because the cell may be recycled and
                // the captured section and index would otherwise belong to an earlier row.
                childView.setVisibility(View.VISIBLE);
                ViewHolder childViewHolder = (ViewHolder) childView.getTag();
                //点击了选择按钮
                childViewHolder.tagIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemTagClickListener != null) {
                            mItemTagClickListener.onItemTagClicked(v, section, realChildPostion);
                        }
                    }
                });
                //点击了item
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClicked(v, section, realChildPostion);
                        }
                    }
                });

                // Null when realChildPostion is 0; it is only dereferenced in the photo branch
                // below.
                FileInfoVo imageVo = getItem(section, realChildPostion);
                if (realChildPostion == 0) {
                    //对全选按钮的处理
                    List<FileInfoVo> pictureList = getItemList(section);
                    // True unless any photo has state 1001; the null placeholder is skipped.
                    boolean isAllSelect = true;
                    for (FileInfoVo fileInfoVo : pictureList) {
                        if (fileInfoVo == null) {
                            continue;
                        }
                        if (fileInfoVo.getFileState() == 1001) {
                            isAllSelect = false;
                            break;
                        }
                    }
                    // Cancels any pending photo load on this recycled ImageView and clears its
                    // image, so the all-select background is not covered by a late photo.
                    mImageLoader.cancelDisplayTask(childViewHolder.photoIv);
                    childViewHolder.photoIv.setImageResource(0);
                    childViewHolder.photoIv.setImageBitmap(null);
                    if (isAllSelect) {
                        childViewHolder.photoIv.setBackgroundResource(R.drawable.ic_grid_all_select);
                    } else {
                        childViewHolder.photoIv.setBackgroundResource(R.drawable.ic_grid_all_normal);
                    }
                    // The placeholder cell has no selection tag of its own.
                    childViewHolder.tagIv.setVisibility(View.GONE);
                } else {
                    //以下是普通的item，非全选按钮
                    childViewHolder.tagIv.setVisibility(View.VISIBLE);
                    // Clears a background left on this recycled view by the placeholder cell.
                    childViewHolder.photoIv.setBackgroundResource(0);
                    // The thumbnail path takes precedence; the full file path is loaded only when
                    // there is no thumbnail.
                    if (imageVo.getThumbpath() != null) {
                        mImageLoader.displayImage("file:///" + imageVo.getThumbpath(),
                                childViewHolder.photoIv, options);
                    } else {
                        mImageLoader.displayImage("file:///" + imageVo.getFilePath(),
                                childViewHolder.photoIv, options);
                    }
                    if (imageVo.getFileState() == 1002) { // 处于选中状态
                        childViewHolder.tagIv.setImageResource(R.drawable.select_tag_selected);
                        Util.changeLight(childViewHolder.photoIv, -80); // 将图片变暗
                        // The selection flag is kept on the tag view under tag_key_item_select so
                        // click handlers can read it; it is reset in every branch to keep recycled
                        // views correct.
                        childViewHolder.tagIv.setTag(R.id.tag_key_item_select,
                                true);
                    } else if (imageVo.getFileState() == 1003) {
                        // State 1003 dims the photo like a selected one but removes the tag, so
                        // the cell cannot be toggled from the tag.
                        Util.changeLight(childViewHolder.photoIv, -80);
                        //该状态下去除选择图标
                        childViewHolder.tagIv.setVisibility(View.GONE);
                        childViewHolder.tagIv.setTag(R.id.tag_key_item_select,
                                false);
                    } else {// 处于正常状态
                        childViewHolder.tagIv.setImageResource(R.drawable.select_tag_normal);
                        Util.changeLight(childViewHolder.photoIv, 0); // 将图片还原
                        childViewHolder.tagIv.setTag(R.id.tag_key_item_select, false);
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's share of the width, so the
                // last row's cells stay aligned with the others.
                childView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    //viewHolder
    public class ViewHolder {
        ImageView photoIv;
        ImageView tagIv;
    }

    //headerViewHolder
    public class HeaderViewHolder {
        TextView date;
        TextView count;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.transfer_tab_photo_grid_header, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_camera_header_date);
            holder.count = (TextView) convertView.findViewById(R.id.tv_camera_header_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header shows the raw time key; the count subtracts 1 to leave out the placeholder.
        holder.date.setText(mSectionList.get(section));
        holder.count.setText(mContext.getString(R.string.transfer_photo_header_count,
                mPhotoMap.get(mSectionList.get(section)).size() - 1));
        return convertView;
    }

}
