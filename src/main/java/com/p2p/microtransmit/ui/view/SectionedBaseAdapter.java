package com.p2p.microtransmit.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for a list cut into sections. Each section shows as one header row followed by its
 * rows, so the list position of a row counts every earlier section's header and rows. For
 * example, with sections of 2 and 3 rows, position 0 is header 0, 1-2 are its rows, 3 is header 1
 * and 4-6 are its rows. Subclasses give the sections; this class maps list positions to them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	/**
	 * The number of rows in the section, not counting its header.
	 */
	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * Returns null for a header row.
	 */
	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int row = getPositionInSectionForPosition(position);
		return row < 0 ? null : getItem(section, row);
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		int row = getPositionInSectionForPosition(position);
		return row < 0 ? 0 : getItemId(section, row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int row = getPositionInSectionForPosition(position);
		if (row < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, row, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	public int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		return getSectionCount() - 1;
	}

	/**
	 * The row index inside its section, or -1 for a header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}
}
