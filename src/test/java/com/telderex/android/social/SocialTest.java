/*
 * Exercises the app's social screens against the backend, with users registered fresh for each
 * test: a user's home page, following and unfollowing, fans, and evaluations. The home helper
 * opens a user's page by uid and waits for its data. fromMyTab opens a row of the signed-in user's
 * own tab, and evaluate opens the rating screen for a given user and route. Tests that check what
 * the other user sees call switchTo, which signs the second user in as a new launch would.
 * Assertions read toasts, text views and the intents Robolectric records instead of starting them.
 */
package com.telderex.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.activity.EvaluateActivity;
import com.telderex.android.activity.EvaluateListActivity;
import com.telderex.android.activity.MyAttentionActivity;
import com.telderex.android.activity.MyFansActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.activity.UserRouteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The social jobs: a user's home page, follows and fans, evaluations. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends SocialBase {

	/**
	 * The uid extra selects whose page is shown; waiting for answers fills the profile before
	 * tests read it.
	 */
	private Activity home(Activity index, String uid) {
		Activity home = driver.open(new Intent(index, UserHomeActivity.class).putExtra("uid", uid));
		driver.awaitAnswers();
		return home;
	}

	/** Opens a screen of the signed-in user's own tab (HomeView) by tapping one of its rows. */
	private Activity fromMyTab(Activity index, int row) {
		driver.click(index, R.id.index_user);
		// The tab loads its counts from the backend before the row is clicked.
		driver.awaitAnswers();
		driver.click(index, row);
		Activity next = driver.next(index);
		driver.awaitAnswers();
		return next;
	}

	@Test
	public void homePageShowsProfileAndOffersCallMessageAndRoutes() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Activity home = home(signIn(a), b[1]);
		assertEquals("乙", text(home, R.id.home_index_username_textview));
		// A new user has no routes and no ratings, hence the zero counts.
		assertEquals("0条", text(home, R.id.user_home_route_count_textview));
		assertEquals("共有0次评分", text(home, R.id.home_index_score_num_textview));
		driver.click(home, R.id.home_index_call_button);
		// The call button dials the other user's phone number, which is element 0 of user's
		// result.
		assertEquals("tel:" + b[0], shadowOf(home).getNextStartedActivity().getDataString());
		driver.click(home, R.id.home_index_message_button);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(PersonChatActivity.class.getName(), chat.getComponent().getClassName());
		// Messaging opens the chat with the other user's uid in the creater_uid extra.
		assertEquals(b[1], chat.getStringExtra("creater_uid"));
		driver.click(home, R.id.user_home_route_layout);
		Intent routes = shadowOf(home).getNextStartedActivity();
		assertEquals(UserRouteListActivity.class.getName(), routes.getComponent().getClassName());
		assertEquals("乙", routes.getStringExtra("username"));
	}

	@Test
	public void followFromHomePageShowsInMyFollowsAndTheirFans() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Activity index = signIn(a);
		driver.click(home(index, b[1]), R.id.add_friend_button);
		driver.awaitAnswers();
		assertEquals("关注成功", toast());
		Activity follows = fromMyTab(index, R.id.home_index_route_my_attention_layout);
		assertEquals(MyAttentionActivity.class, follows.getClass());
		// The title carries the follow count, one after a single follow.
		assertEquals("关注（1）", text(follows, R.id.fans_title_textview));
		assertNotNull(find(follows.getWindow().getDecorView(), "乙"));
		driver.click(follows, R.id.fans_item_header_imageview);
		// Tapping a followed user's picture opens their page by uid.
		assertEquals(b[1], shadowOf(follows).getNextStartedActivity().getStringExtra("uid"));
		// switchTo clears the access token and restarts the driver so the second user signs in
		// from a clean start.
		Activity indexB = switchTo(b);
		Activity fans = fromMyTab(indexB, R.id.home_index_route_my_fans_layout);
		// The fan count on B's tab is read after fromMyTab, once the tab's data has arrived.
		assertEquals("1", text(indexB, R.id.home_index_route_my_fans_textview));
		assertEquals(MyFansActivity.class, fans.getClass());
		assertNotNull(find(fans.getWindow().getDecorView(), "甲"));
	}

	@Test
	public void unfollowFromHomePageEmptiesMyFollows() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Activity index = signIn(a);
		driver.click(home(index, b[1]), R.id.add_friend_button);
		driver.awaitAnswers();
		// Opened again, the page knows it is followed: the same button now cancels.
		driver.click(home(index, b[1]), R.id.add_friend_button);
		driver.awaitAnswers();
		assertEquals("已取消", toast());
		Activity follows = fromMyTab(index, R.id.home_index_route_my_attention_layout);
		// With no follows left, the empty-list layout is shown.
		assertEquals(View.VISIBLE, follows.findViewById(R.id.attention_no_data_layout).getVisibility());
	}

	@Test
	public void ownHomePageHidesCallMessageAndFollow() throws Exception {
		String[] a = user("甲");
		// A user's own uid hides calling, messaging and following.
		Activity home = home(signIn(a), a[1]);
		assertEquals(View.GONE, home.findViewById(R.id.call_message_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.add_friend_button).getVisibility());
	}

	/** The rated user as OrderDriverActivity hands it to the evaluate screen. */
	private Activity evaluate(Activity from, String[] user, String nick, String route) {
		// putExtra with a User needs User to be Serializable or Parcelable. The uid and nickname
		// are those the rated user is shown with.
		User u = new User();
		u.setUid(user[1]);
		u.setNickName(nick);
		u.setSexuality("female");
		// The trade number is derived from the route, route R1 giving TR1. The route id is what
		// the once-per-route rule keys on.
		return driver.open(new Intent(from, EvaluateActivity.class).putExtra("user", u).putExtra("type", "1")
				.putExtra("route_id", route).putExtra("trade_no", "T" + route));
	}

	@Test
	public void rateFellowTravellerThenSeeEvaluationAndScore() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Activity rate = evaluate(signIn(a), b, "乙", "R1");
		// Tapping the fourth star gives four stars; the score later reads 8.0, twice the star
		// count.
		driver.click(rate, R.id.evaluate_item_start_forth_imageview);
		((EditText) rate.findViewById(R.id.evaluate_item_content_editext)).setText("准时 & 友好");
		driver.click(rate, R.id.evaluate_submit_button);
		driver.awaitAnswers();
		assertEquals("评价成功", toast());
		// Success sets result code 100 and closes the screen.
		assertEquals(100, shadowOf(rate).getResultCode());
		assertTrue(rate.isFinishing());
		Activity index = switchTo(b);
		Activity list = fromMyTab(index, R.id.home_index_evaluate_layout);
		assertEquals(EvaluateListActivity.class, list.getClass());
		assertEquals("评价(1)", text(list, R.id.evaluate_title_textview));
		assertNotNull(find(list.getWindow().getDecorView(), "准时 & 友好"));
		assertNotNull(find(list.getWindow().getDecorView(), "甲"));
		// Four stars, one rating: score 4 × 2 = 8.0.
		assertEquals("8.0", text(home(index, b[1]), R.id.home_index_score_textview));
	}

	/** No star tapped gives five stars; a second rating of the same route is refused and the screen stays. */
	@Test
	public void defaultRatingIsFiveStarsAndOnlyOnceARoute() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Activity index = signIn(a);
		// No star is tapped, so five stars are sent for route R2.
		driver.click(evaluate(index, b, "乙", "R2"), R.id.evaluate_submit_button);
		driver.awaitAnswers();
		Activity again = evaluate(index, b, "乙", "R2");
		driver.click(again, R.id.evaluate_submit_button);
		driver.awaitAnswers();
		// A second rating for R2 is refused with this toast, and the screen stays open for the
		// user.
		assertEquals("需要权限", toast());
		assertFalse(again.isFinishing());
		Activity home = home(index, b[1]);
		// Only the first rating counts: five stars give 10.0 from one rating.
		assertEquals("10.0", text(home, R.id.home_index_score_textview));
		assertEquals("共有1次评分", text(home, R.id.home_index_score_num_textview));
	}

	@Test
	public void noEvaluationsReceivedSaysSo() throws Exception {
		Activity list = fromMyTab(signIn(user("甲")), R.id.home_index_evaluate_layout);
		// With nothing received, the list shows a toast and its empty layout.
		assertEquals("暂无评价", toast());
		assertEquals(View.VISIBLE, list.findViewById(R.id.evaluate_list_no_data_layout).getVisibility());
	}

	/** With the user gateway unreachable, following fails with a message instead of leaving the screen blocked. */
	@Test
	public void followWithoutServerSaysNetworkError() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Activity index = signIn(a);
		Activity home = home(index, b[1]);
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the user gateway list with a single local endpoint. loadRootApi is called after
		// it so the API takes up the new list before the follow request.
		ConfigManager.getInstance(app).updateProperty("user_prifix", "[{\"domain\":\"127.0.0.1\",\"port\":\"9\",\"protocol\":\"http\"}]", app);
		RootApi.getInstance(app).loadRootApi();
		driver.click(home, R.id.add_friend_button);
		driver.awaitAnswers();
		// A failed request ends with this toast instead of leaving the screen waiting.
		assertEquals("网络异常", toast());
	}
}
