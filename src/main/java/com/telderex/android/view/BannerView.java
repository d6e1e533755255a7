/*
 * setData builds one ImageView and one dot per banner and installs a fresh PagerAdapter over those
 * images. The page-change listener registered in the constructor repaints the dots, and setData
 * calls showDot(0) so the first page is marked. Pages and dots share indexes, so dot i belongs to
 * page i. Tapping a banner with a null or empty url does nothing.
 */
package com.telderex.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.HtmlNoTitleActivity;
import com.telderex.android.normal.ImageUtil;
import com.dortezo.android.common.api.model.Banner;

import java.util.ArrayList;

/**
 * Banner pager of the first page: one image per banner, dots for the current page. A tap opens
 * the banner's url, in the app when out is "0" and in the browser when it is "1".
 */
public class BannerView extends FrameLayout {

	private ViewPager viewPager;
	private LinearLayout dotLayout;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.banner_view, this);
		viewPager = (ViewPager) findViewById(R.id.banner_viewpage);
		dotLayout = (LinearLayout) findViewById(R.id.banner_view_dot_layout);
		// Every page change, whether swiped or set, repaints the dots through showDot.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Replaces the banners; null shows none.
	 */
	public void setData(ArrayList<Banner> banners) {
		// The adapter captures this list, so each setData call replaces every page along with the
		// dots.
		final ArrayList<ImageView> views = new ArrayList<ImageView>();
		// Old dots are removed first, so the dot count always equals the new banner count.
		dotLayout.removeAllViews();
		if (banners != null) {
			for (final Banner banner : banners) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageUtil.loadImage(getContext(), banner.getImg(), imageView, 0, 0);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (banner.getUrl() == null || "".equals(banner.getUrl())) {
							return;
						}
						Intent intent;
						// Any out value other than "1", including null, opens the in-app page.
						if ("1".equals(banner.getOut())) {
							// 站外打开
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
						} else {
							intent = new Intent(getContext(), HtmlNoTitleActivity.class);
							intent.putExtra("url", banner.getUrl());
						}
						getContext().startActivity(intent);
					}
				});
				views.add(imageView);
				ImageView dot = new ImageView(getContext());
				// Dots get only padding here. showDot sets their images.
				dot.setPadding(5, 0, 5, 0);
				dotLayout.addView(dot);
			}
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are the same ImageView instances each time. destroyItem removes one from
				// the container, and instantiateItem adds that same instance back.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// With no banners there are no dots, so this call changes nothing.
		showDot(0);
	}

	private void showDot(int position) {
		// A position with no matching dot leaves every dot grey.
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			((ImageView) dotLayout.getChildAt(i)).setImageResource(i == position
					? R.drawable.img_guide_show_nav_orange : R.drawable.img_guide_show_nav_grey);
		}
	}
}
