/*
 * Drives the app's place-picking screens through Robolectric as a user would, then reads back the
 * result extras or the saved settings. Each test signs in a freshly registered user and opens the
 * typing picker, the map picker, the common-address list or the home and work map pages. The
 * helpers build on one another: type focuses the keyword field and pumps until suggestions pop up,
 * typeAndTake takes the first suggestion, and back hands a finished screen's result to the screen
 * that started it. Map pages open at the device's reported position, so several tests expect the
 * 国贸 street address as the initial centre label.
 */
package com.telderex.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.activity.SetWorkAddrMapActivity;
import com.telderex.android.activity.WorkRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The place jobs: my addresses, picking a place by typing and on the map, first home and work. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends SocialBase {

	/**
	 * Robolectric's application; ConfigManager reads and writes the settings the tests check
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Types word into the screen's keyword field as a user does: the field gains focus, then the text; returns once the suggestions show. */
	private AutoCompleteTextView type(Activity screen, String word) {
		AutoCompleteTextView key = screen.findViewById(R.id.select_by_input_keyword_textview);
		// AutoCompleteTextView only shows its drop-down while focused, so focus must come before
		// the text or the popup never appears.
		key.requestFocus();
		key.setText(word);
		// Filter results arrive through the main looper, so it is pumped until the popup is up
		// rather than checked once.
		driver.pumpUntil(key::isPopupShowing);
		return key;
	}

	/** Types word and takes the first suggestion. */
	private void typeAndTake(Activity screen, String word) {
		AutoCompleteTextView key = type(screen, word);
		assertTrue(key.isPopupShowing());
		// The listener is called directly with null parent and view and position 0. The screen
		// must therefore take the item from its own data by position.
		key.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Taking a suggestion can start backend requests; their answers must be in before result
		// extras are read.
		driver.awaitAnswers();
	}

	/** Hands the result of the finished screen to the one that started it, as Android does. */
	private void back(Activity from, Intent started, Activity done) {
		// A picker that has not finished itself has set no final result, so delivering it would
		// test nothing.
		assertTrue(done.isFinishing());
		// Robolectric does not route setResult back on its own. receiveResult matches the started
		// intent to its request code and runs the starter's onActivityResult.
		shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		driver.awaitAnswers();
	}

	/**
	 * Empty name, latitude and longitude mean the picker opens with no current place; from selects
	 * the picker's mode, and these tests use 1, 2, 4 and 5.
	 */
	private Activity picker(Activity from, String fromExtra) {
		return driver.open(new Intent(from, SelectAddrByInputActivity.class).putExtra("from", fromExtra).putExtra("name", "")
				.putExtra("latitude", "").putExtra("longitude", ""));
	}

	private static String extra(Activity done, String key) {
		// Every pick here ends with result code 100. Checking it first makes a missing result fail
		// here instead of as a null pointer on the intent.
		assertEquals(100, shadowOf(done).getResultCode());
		return shadowOf(done).getResultIntent().getStringExtra(key);
	}

	@Test
	public void setHomeAndWorkByTyping() throws Exception {
		Activity index = signIn(user("甲"));
		// Switches to the user's own tab, where the common-address row lives.
		driver.click(index, R.id.index_user);
		driver.click(index, R.id.home_index_common_addr_layout);
		Activity addrs = driver.next(index);
		driver.awaitAnswers();
		// A new user has neither home nor work, so the home row shows the unset label.
		assertEquals("未设置", text(addrs, R.id.common_addr_home_textview));
		// rows and words pair by index: the home row gets 国贸 and the company row gets 中关村.
		int[] rows = { R.id.common_addr_home_layout, R.id.common_addr_company_layout };
		String[] words = { "国贸", "中关村" };
		for (int i = 0; i < 2; i++) {
			driver.click(addrs, rows[i]);
			// getNextStartedActivity also removes the intent from Robolectric's queue, and back
			// needs that same intent to match the result.
			Intent started = shadowOf(addrs).getNextStartedActivity();
			Activity select = driver.open(started);
			typeAndTake(select, words[i]);
			back(addrs, started, select);
			// Each successful save shows the same toast, checked once per row.
			assertEquals("设置成功", toast());
		}
		// The work setting stores the picked place's name, not its full address.
		assertEquals("中关村", ConfigManager.getInstance(app).getProperty("work_addr"));
		// Reopening the list from the home screen shows the saved values instead of the unset
		// label.
		driver.click(index, R.id.home_index_common_addr_layout);
		Activity again = driver.next(index);
		driver.awaitAnswers();
		assertEquals("国贸", text(again, R.id.common_addr_home_textview));
		assertEquals("中关村", text(again, R.id.common_addr_company_textview));
	}

	@Test
	public void pickPlaceByTypingThenFromHistoryAndHotCircle() throws Exception {
		Activity index = signIn(user("甲"));
		Activity select = picker(index, "1");
		typeAndTake(select, "望京");
		// The backend's first suggestion for 望京 comes back as name 望京SOHO at latitude 39.9964,
		// both as strings.
		assertEquals("望京SOHO", extra(select, "name"));
		assertEquals("39.9964", extra(select, "latitude"));
		Activity again = picker(index, "1");
		// The earlier pick is now kept as history, so the list holds exactly one row before
		// anything is typed.
		ListView history = again.findViewById(R.id.add_route_input_listview);
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("望京SOHO", extra(again, "name"));
		Activity third = picker(index, "1");
		// The hot business circles are plain labels; tap finds the shown one by its text.
		tap(third, "中关村");
		assertEquals("39.986276", extra(third, "latitude"));
	}

	@Test
	public void pickPlaceOnTheMap() throws Exception {
		Activity index = signIn(user("甲"));
		Activity select = picker(index, "5");
		driver.click(select, R.id.add_route_input_select_map_layout);
		// The map page is started for a result, so its intent is kept for back.
		Intent started = shadowOf(select).getNextStartedActivity();
		Activity map = driver.open(started);
		driver.awaitAnswers();
		assertEquals("北京市朝阳区建国门外大街1号国贸", text(map, R.id.add_route_input_select_by_map_key_textview));
		// The user drags the map to 中关村.
		((MapView) map.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9840, 116.3160), 14));
		// The camera listener is told of the move at once; the reverse lookup for the new centre
		// is answered here.
		driver.awaitAnswers();
		assertEquals("北京市海淀区中关村大街中关村", text(map, R.id.add_route_input_select_by_map_key_textview));
		driver.click(map, R.id.add_route_input_select_by_map_ok_button);
		// The map page returns the city along with the place, and extra checks result code 100
		// first.
		assertEquals("北京", extra(map, "city"));
		back(select, started, map);
		assertEquals("北京市海淀区中关村大街中关村", extra(select, "name"));
		// The dragged centre 39.9840 comes back as 39.984. The name and latitude come from the map
		// centre, not from a suggestion.
		assertEquals("39.984", extra(select, "latitude"));
	}

	@Test
	public void firstTimeHomeThenWork() throws Exception {
		Activity index = signIn(user("甲"));
		// The home screen first loads the user's saved addresses from the backend; clicking before
		// that would race it.
		driver.awaitAnswers();
		driver.click(index, R.id.index_new_work_layout);
		Intent started = shadowOf(index).getNextStartedActivity();
		Activity home = driver.open(started);
		driver.awaitAnswers();
		assertEquals("设置居住地", text(home, R.id.set_home_addr_textview));
		// The home page opens at the device position and shows its address before anything is
		// picked.
		assertEquals("北京市朝阳区建国门外大街1号国贸", text(home, R.id.add_route_input_select_by_map_key_textview));
		driver.click(home, R.id.add_route_input_select_by_map_key_textview);
		Intent search = shadowOf(home).getNextStartedActivity();
		Activity input = driver.open(search);
		AutoCompleteTextView key = type(input, "中关");
		// Fetching row 0's view checks that the suggestion row can be built from its data.
		assertNotNull(key.getAdapter().getView(0, null, null));
		key.getOnItemClickListener().onItemClick(null, null, 0, 0);
		back(home, search, input);
		driver.awaitAnswers();
		// The typed pick replaces the device position on the home page once the result is
		// delivered.
		assertEquals("北京市海淀区中关村大街中关村", text(home, R.id.add_route_input_select_by_map_key_textview));
		driver.click(home, R.id.set_home_addr_confirm_button);
		driver.awaitAnswers();
		Intent workStarted = shadowOf(home).getNextStartedActivity();
		Activity work = driver.open(workStarted);
		driver.awaitAnswers();
		assertEquals("设置工作地", text(work, R.id.set_home_addr_textview));
		// Confirming the work page unchanged keeps the device position as the work address.
		driver.click(work, R.id.set_home_addr_confirm_button);
		driver.awaitAnswers();
		assertEquals(SetWorkAddrMapActivity.SET_WORK_SUCCESS, shadowOf(work).getResultCode());
		back(home, workStarted, work);
		// Receiving the work page's success result makes the home page finish as well.
		assertTrue(home.isFinishing());
		// Both set, the home screen goes on to the commute routes.
		// (Robolectric would match the two map pages' intents to one request code: the code is given.)
		shadowOf(index).callOnActivityResult(IndexActivity.SET_WORK_ADDR, shadowOf(home).getResultCode(), null);
		assertEquals(WorkRouteActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		ConfigManager cm = ConfigManager.getInstance(app);
		assertEquals("北京市海淀区中关村大街中关村", cm.getProperty("home_addr"));
		// Home holds the typed pick and work holds the untouched device position: each page saves
		// its own centre.
		assertEquals("北京市朝阳区建国门外大街1号国贸", cm.getProperty("work_addr"));
	}

	/** After the field is cleared, the map opens at my place rather than at the cleared position. */
	@Test
	public void clearedPlaceOpensMapAtMyPlace() throws Exception {
		Activity index = signIn(user("甲"));
		// The POSITION extras preset a place in the field, here 中关村 at 39.9837, 116.3162.
		Activity select = driver.open(new Intent(index, SelectAddrByInputActivity.class).putExtra("from", "5")
				.putExtra("POSITION_LATITUDE", "39.9837").putExtra("POSITION_LONGITUDE", "116.3162").putExtra("POSITION_ADDR", "中关村"));
		driver.click(select, R.id.select_by_input_clear_button);
		driver.click(select, R.id.add_route_input_select_map_layout);
		Activity map = driver.next(select);
		driver.awaitAnswers();
		// After clearing, the map centres at the device position, not at the preset 39.9837.
		assertEquals("北京市朝阳区建国门外大街1号国贸", text(map, R.id.add_route_input_select_by_map_key_textview));
	}

	/** Cross-city pickers (from 2 and 4) return the city and its province, typed or tapped. */
	@Test
	public void crossCityPickReturnsCityAndProvince() throws Exception {
		Activity index = signIn(user("甲"));
		Activity select = picker(index, "2");
		typeAndTake(select, "杭州");
		// A cross-city pick returns only the city name, with the province in its own extra.
		assertEquals("杭州", extra(select, "name"));
		assertEquals("浙江", extra(select, "province"));
		// On the map a cross-city picker shows and returns the province and city of the centre.
		Activity byMap = picker(index, "2");
		driver.click(byMap, R.id.add_route_input_select_map_layout);
		Intent started = shadowOf(byMap).getNextStartedActivity();
		Activity map = driver.open(started);
		driver.awaitAnswers();
		// In cross-city mode the centre label is the city, 北京市, rather than a street address.
		assertEquals("北京市", text(map, R.id.add_route_input_select_by_map_key_textview));
		driver.click(map, R.id.add_route_input_select_by_map_ok_button);
		back(byMap, started, map);
		// The returned name drops the suffix shown on the map: 北京市 becomes 北京.
		assertEquals("北京", extra(byMap, "name"));
		Activity hot = picker(index, "4");
		// Cities such as 哈尔滨 are only shown after the more label is tapped; find only matches
		// shown views.
		tap(hot, "更多");
		tap(hot, "哈尔滨");
		assertEquals("黑龙江", extra(hot, "province"));
	}

	/** Saved home and work show only when both are set; a tap returns the saved place. */
	@Test
	public void savedHomeAndWorkOfferedWhenBothSet() throws Exception {
		Activity index = signIn(user("甲"));
		// The home screen first copies the backend's (empty) addresses into the settings.
		driver.awaitAnswers();
		ConfigManager cm = ConfigManager.getInstance(app);
		// With only home set, the saved-address row stays hidden.
		cm.updateProperty("home_addr", "回龙观", app);
		cm.updateProperty("home_lat", "40.0709", app);
		assertEquals(View.GONE, picker(index, "1").findViewById(R.id.add_route_input_select_home_addr_layout).getVisibility());
		cm.updateProperty("work_addr", "国贸", app);
		Activity select = picker(index, "1");
		// Once work is also set the row shows; tapping it returns the saved home name and latitude
		// as stored.
		driver.click(select, R.id.add_route_input_select_home_addr_layout);
		assertEquals("回龙观", extra(select, "name"));
		assertEquals("40.0709", extra(select, "latitude"));
	}

	/** A saved home opens its own map page at home, not where I stand. */
	@Test
	public void savedHomeKeptOnHomeMapPage() throws Exception {
		Activity index = signIn(user("甲"));
		// Type 1 selects the home page; the empty work extras mean no work place is set.
		Activity home = driver.open(new Intent(index, SetWorkAddrMapActivity.class).putExtra("type", 1).putExtra("home_addr", "中关村")
				.putExtra("home_lat", "39.9837").putExtra("home_lng", "116.3162").putExtra("work_addr", "").putExtra("work_lat", "").putExtra("work_lng", ""));
		driver.awaitAnswers();
		// The page centres on the saved home, 39.9837, 116.3162, instead of the device position.
		assertEquals("北京市海淀区中关村大街中关村", text(home, R.id.add_route_input_select_by_map_key_textview));
	}
}
