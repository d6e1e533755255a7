/*
 * Keeps the top section's header drawn over the list: onScroll asks the adapter for that header,
 * measures and lays it out at the list's width, and works out how far the next header pushes it
 * up; dispatchDraw paints it after the rows. The list is its own scroll listener and forwards each
 * call to the caller's.
 */
package com.telderex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telderex.android.adapter.SectionedBaseAdapter;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the top section pinned while its
 * rows scroll; the next header pushes it up. Header views added to the list scroll as usual, and
 * the caller's scroll listener still gets every call.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private OnScrollListener onScrollListener;
	private View header;
	private boolean showHeader;
	private int headerOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes through super, since the override below only stores the caller's listener, which
		// onScroll and onScrollStateChanged then forward to.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		ListAdapter a = getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// Adapter position of the top row: two list headers and firstVisibleItem 5 give 3; a list
		// header on top gives a negative value, which hides the pin.
		int position = firstVisibleItem - getHeaderViewsCount();
		showHeader = a instanceof SectionedBaseAdapter && position >= 0 && position < a.getCount()
				&& getChildCount() > 0;
		if (!showHeader) {
			return;
		}
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) a;
		header = adapter.getSectionHeaderView(adapter.getSectionForPosition(position), header, this);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		headerOffset = 0;
		if (position + 1 < a.getCount() && adapter.isSectionHeader(position + 1) && getChildCount() > 1) {
			// When the second visible row starts the next section, the pin shifts up by the
			// overlap: that row's top 30 and a header height 48 give -18; Math.min keeps it from
			// ever shifting down.
			headerOffset = Math.min(0, getChildAt(1).getTop() - header.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showHeader) {
			canvas.save();
			canvas.translate(0, headerOffset);
			header.draw(canvas);
			canvas.restore();
		}
	}
}
