/*
 * Binds ContactVo entries to list rows with a name, phone number and select tag, and shows a
 * letter header above the first contact of each sort-key group. It implements SectionIndexer with
 * the first character of a contact's sort key as the section number: getView asks
 * getSectionForPosition for a row's section and getPositionForSection for the first row of that
 * section, and shows the header only when the two agree. The list has to be ordered by sort key so
 * contacts sharing a first letter sit together; otherwise only the first of them gets a header.
 */
package com.p2p.microtransmit.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.dao.ContactManager;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.utils.Util;

import java.util.List;

/**
 * 联系人的ListView Adapter
 *
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    private final List<ContactVo> mContactFileList;

    public static class ViewHolder {
        /**
         * 字母拾取提示
         */
        TextView catalogTv;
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

    public ContactListAdapter(Context context, List<ContactVo> list) {
        mContext = context;
        mContactFileList = list;
    }

    public int getCount() {
        return mContactFileList.size();
    }

    @Override
    public ContactVo getItem(int position) {
        // Null comes back only for an empty list; for a non-empty list an out-of-range position
        // still throws from List.get.
        return mContactFileList.size() == 0 ? null : mContactFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.transfer_list_item_contact, null);
            viewHolder.catalogTv = (TextView) convertView.findViewById(R.id.item_catalog);
            viewHolder.fileNameTv = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.previewIv = (ImageView) convertView.findViewById(R.id.item_preview);
            viewHolder.fileSelectTag = (ImageView) convertView.findViewById(R.id.iv_item_select_tag);
            viewHolder.fileDesc = (TextView) convertView.findViewById(R.id.item_desc);
            viewHolder.viewLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 根据position获取首字母的Char ASCII值
        final int section = getSectionForPosition(position);
        final ContactVo contactVo = getItem(position);
        //该位置是此首字母分类的第一项时显示分类字母
        if (position == getPositionForSection(section)) {
            viewHolder.catalogTv.setVisibility(View.VISIBLE);
            // Header text comes from ContactManager.getAlpha applied to this contact's sort key.
            viewHolder.catalogTv.setText(ContactManager.getAlpha(contactVo.getSortKey()));
        } else {
            viewHolder.catalogTv.setVisibility(View.GONE);
        }
        viewHolder.fileNameTv.setText(contactVo.getDisplayName());
        viewHolder.fileDesc.setText(contactVo.getPhoneNumber());

        // Every state other than 1002 resets the normal tag image, so a recycled row never keeps
        // the last contact's selection.
        if (contactVo.getFileState() == 1002) {
            viewHolder.fileSelectTag.setImageResource(R.drawable.select_tag_selected);
        } else {
            viewHolder.fileSelectTag.setImageResource(R.drawable.select_tag_normal);
        }
        // State 1003 passes -80 to Util.changeLight and hides the tag; other states pass 0 and
        // show it again.
        if (contactVo.getFileState() == 1003) {
            Util.changeLight(viewHolder.previewIv, -80);
            viewHolder.fileSelectTag.setVisibility(View.GONE);
        } else {
            Util.changeLight(viewHolder.previewIv, 0);
            viewHolder.fileSelectTag.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; only the two position mappings are used, here by
        // getView.
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(int section) {
        // Linear scan from row 0, so each call reads up to getCount() sort keys, and getView calls
        // it once for every bound row.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = getItem(i).getSortKey().toUpperCase().charAt(0);
            // The upper-cased first char is compared with the section as is and with 32 added, the
            // ASCII gap from upper to lower case; e.g. section 'b' (98) matches "Bo" because 'B'
            // is 66 and 66 + 32 = 98, so a section found for any ASCII key always turns up at or
            // before its own row.
            if (firstChar == section || (firstChar + 32) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the raw first char, so "an" gives 97 and "An" gives 65, yet getPositionForSection
        // finds the same first row for either; each sort key must be non-empty for charAt(0).
        return getItem(position).getSortKey().charAt(0);
    }

}
