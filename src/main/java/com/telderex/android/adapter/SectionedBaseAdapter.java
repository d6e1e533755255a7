/*
 * Maps flat list positions onto sections, each one header row followed by its items. getCount sums
 * these rows, and locate turns a flat position back into a section and an offset, with -1 for the
 * header. getItem, getItemId, getItemViewType and getView route through locate to the subclass's
 * per-section methods.
 */
package com.telderex.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a sectioned list: each section is a header row followed by its item rows. Subclasses
 * answer by section and by position within the section.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			// The +1 is the section's header row, so counts {2, 0} give 4 rows.
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	/**
	 * {section, position in the section}; a header row has position -1.
	 */
	private int[] locate(int position) {
		int section = 0;
		// Strips whole sections (n items plus header) off position; with counts {2, ...},
		// positions 0 to 2 are section 0's header, item 0 and item 1, and 3 is section 1's header.
		// Position must be below getCount().
		for (int n; position > (n = getCountForSection(section)); section++) {
			position -= n + 1;
		}
		return new int[] { section, position - 1 };
	}

	public int getSectionForPosition(int position) {
		return locate(position)[0];
	}

	public boolean isSectionHeader(int position) {
		return locate(position)[1] < 0;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? 0 : getItemId(at[0], at[1]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers and items use separate view types, so a recycled view handed to a subclass is
		// always of the same kind.
		return isSectionHeader(position) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
				: getItemView(at[0], at[1], convertView, parent);
	}
}
