package com.telderex.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the index tabs: it ignores swipes, so pages change only through setCurrentItem. Touches
 * still reach the page views.
 */
public class MyViewPagerUnMove extends ViewPager {

	public MyViewPagerUnMove(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
