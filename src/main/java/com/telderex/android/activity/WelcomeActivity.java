/*
 * Shows a four-page image guide on the first launch and sends the user to login on every later
 * launch. onCreate reads the "first_install" property: when it is "1", login starts at once;
 * otherwise it stores "1" and builds the pager, so the guide appears only once. MyPagerAdapter
 * serves the four prebuilt image views, and MyPagerChangeListener updates the four dots and the
 * start button as pages change. Whichever way login is reached, its return to onActivityResult
 * closes this activity.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.view.MyViewPager;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;

public class WelcomeActivity extends NormalActivity{
    private MyViewPager viewPager;
    /**
     * The guide pages, created once in onCreate and reused by the adapter rather than built anew
     * for each page.
     */
    private ArrayList<View> views;

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;

    public static final int START_ACTIVITY_CODE = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is written before the guide is shown, so leaving partway through still skips
		// the guide next time. In the login branch no layout is set and the dot fields stay null.
		if(ConfigManager.getInstance(this).getProperty("first_install").equals("1")){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivityForResult(intent,1001);
		}else{
            ConfigManager.getInstance(this).updateProperty("first_install","1",this);
            setContentView(R.layout.welcome);
            dot1 = (ImageView)findViewById(R.id.welcome_dot_1);
            dot2 = (ImageView)findViewById(R.id.welcome_dot_2);
            dot3 = (ImageView)findViewById(R.id.welcome_dot_3);
            dot4 = (ImageView)findViewById(R.id.welcome_dot_4);
            viewPager = (MyViewPager) this.findViewById(R.id.welcome_viewpage);
            views = new ArrayList<View>();

            // One layout params object is shared by all four pages: full width, with the height
            // wrapping the image.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView iv1 = new ImageView(this);
            iv1.setImageResource(R.drawable.img_user_guide_a);
            iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv1.setLayoutParams(p);
            views.add(iv1);

            ImageView iv11 = new ImageView(this);
            iv11.setImageResource(R.drawable.img_user_guide_b);
            iv11.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv11.setLayoutParams(p);
            views.add(iv11);

            ImageView iv12 = new ImageView(this);
            iv12.setImageResource(R.drawable.img_user_guide_c);
            iv12.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv12.setLayoutParams(p);
            views.add(iv12);

            ImageView iv13 = new ImageView(this);
            iv13.setImageResource(R.drawable.img_user_guide_d);
            iv13.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv13.setLayoutParams(p);
            views.add(iv13);
            PagerAdapter mPagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setOnPageChangeListener(new MyPagerChangeListener());
        }
    }

    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Every dot is first made visible and the start button hidden. Then the selected page's
         * dot turns grey and the others orange; for example, page 2 greys dot3. Page 3, the last,
         * hides all dots and shows the start button instead.
         */
        @Override
        public void onPageSelected(int arg0) {
            dot1.setVisibility(View.VISIBLE);
            dot2.setVisibility(View.VISIBLE);
            dot3.setVisibility(View.VISIBLE);
            dot4.setVisibility(View.VISIBLE);
            findViewById(R.id.welcome_start_button).setVisibility(View.GONE);
            if (arg0 == 0) {
                dot1.setImageResource(R.drawable.img_guide_show_nav_grey);
                dot2.setImageResource(R.drawable.img_guide_show_nav_orange);
                dot3.setImageResource(R.drawable.img_guide_show_nav_orange);
                dot4.setImageResource(R.drawable.img_guide_show_nav_orange);
            } else if (arg0 == 1) {
                dot1.setImageResource(R.drawable.img_guide_show_nav_orange);
                dot2.setImageResource(R.drawable.img_guide_show_nav_grey);
                dot3.setImageResource(R.drawable.img_guide_show_nav_orange);
                dot4.setImageResource(R.drawable.img_guide_show_nav_orange);
            } else if (arg0 == 2) {
                dot1.setImageResource(R.drawable.img_guide_show_nav_orange);
                dot2.setImageResource(R.drawable.img_guide_show_nav_orange);
                dot3.setImageResource(R.drawable.img_guide_show_nav_grey);
                dot4.setImageResource(R.drawable.img_guide_show_nav_orange);
            }else if(arg0 == 3){
                dot1.setVisibility(View.GONE);
                dot2.setVisibility(View.GONE);
                dot3.setVisibility(View.GONE);
                dot4.setVisibility(View.GONE);
                findViewById(R.id.welcome_start_button).setVisibility(View.VISIBLE);
            }
        }

    }

    private class MyPagerAdapter extends PagerAdapter {


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, since instantiateItem returns the view it added.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Removes the page's view from the pager; the view stays in views and is added again when
         * that page is instantiated once more.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }
					
	public void onViewClick(View view) {
		switch (view.getId()) {
		// The start button is visible only on the last page; it opens login with request code
		// 1001.
		case R.id.welcome_start_button:
            Intent intent = new Intent(this,LoginActivity.class);
            startActivityForResult(intent,1001);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Push data is ignored on this screen.
	 */
	@Override
	public void dealPush(PushData pushData) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the login screen, whatever its request or result code, leads to
		// onBackPressed on this activity.
		this.onBackPressed();
	}

}
