package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.view.EvaluateGuideDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends AppCase {

	/** The four tabs switch the pages, each tab's text lit; banners and route counts fill the first page; a new user has no badges. */
	@Test
	public void fourTabsBannerAndCountsNoBadges() throws Exception {
		Activity index = signedIn(phone(), "老冯");
		assertEquals(IndexActivity.class, index.getClass());
		driver.awaitAnswers();
		ViewPager pager = (ViewPager) index.findViewById(R.id.index_viewpager);
		int[] tabs = { R.id.index_dortezo_textview, R.id.index_canyu, R.id.index_message_textview, R.id.index_user };
		int[] texts = { R.id.index_dortezo_textview, R.id.index_canyu_textview, R.id.index_message_textview, R.id.index_user_textview };
		for (int i = 3; i >= 0; i--) {
			driver.click(index, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(index.getResources().getColor(R.color.index_bottom_text_select_color),
					((TextView) index.findViewById(texts[i])).getCurrentTextColor());
		}
		assertEquals(2, ((ViewPager) index.findViewById(R.id.index_new_view_banner_view).findViewById(R.id.banner_viewpage)).getAdapter().getCount());
		assertEquals("0", text(index, R.id.index_new_work_car_count_textview));
		// long-distance routes of other tests' users from or to 北京 count too
		assertTrue(text(index, R.id.index_new_longway_route_count_textview).matches("\\d+"));
		assertEquals(View.GONE, index.findViewById(R.id.index_unread_button).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.index_route_unread_button).getVisibility());
	}

	/** The evaluation guide shows on the first home screen and, once answered, never again. */
	@Test
	public void evaluationGuideShowsOnce() throws Exception {
		signedIn(phone(), "老陈");
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide instanceof EvaluateGuideDialog && guide.isShowing());
		guide.findViewById(R.id.refuse_evaluate).performClick();
		assertFalse(guide.isShowing());
		assertEquals(IndexActivity.class, restart().getClass());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof EvaluateGuideDialog && d.isShowing()));
	}

	/** A newer version at the backend (CheckVersionRequestTask) offers the update; "以后再说" closes the offer. */
	@Test
	public void newerVersionOffersUpdate() throws Exception {
		Object store = field(null, "store"), current = set(store, "appVersion", "1.1");
		try {
			signedIn(phone(), "老褚");
			driver.awaitAnswers();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本更新", shadowOf(offer).getTitle().toString());
			assertEquals("发现有新版本1.1，是否更新？", shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			driver.pump();
			assertFalse(offer.isShowing());
		} finally {
			set(store, "appVersion", current);
		}
	}
}
