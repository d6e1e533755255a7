package com.telderex.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.PhoneInfoManager;
import com.telderex.android.StandIn;
import com.telderex.android.activity.SelectAddrFromMapActivity;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.NormalApplication;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Locate me; device and region information and the statistics log. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends SocialBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void locateOnceAtStartIsKeptAndCentresTheMap() throws Exception {
		Activity index = signIn(user("甲"));
		AMapHelper.AMapHelperLocation fix = ((NormalApplication) app).getaMapHelper().getLastAvailableLocation();
		assertEquals("北京", fix.getCity());
		assertEquals(39.9086, fix.getLatitude(), 1e-9);
		Activity map = driver.open(new Intent(index, SelectAddrFromMapActivity.class));
		driver.awaitAnswers();
		assertEquals("北京市朝阳区建国门外大街1号国贸", text(map, R.id.add_route_input_select_by_map_key_textview));
	}

	/** The statistics logs sent with the region looked up that the backend's log (kept under its store's lock) holds. */
	@SuppressWarnings("unchecked")
	private static int statisticsLogs() {
		try {
			Object server = StandIn.server();
			Field f = server.getClass().getDeclaredField("store");
			f.setAccessible(true);
			Object store = f.get(server);
			Field logs = store.getClass().getDeclaredField("logs");
			logs.setAccessible(true);
			int sent = 0;
			synchronized (store) {
				for (String path : (List<String>) logs.get(store))
					if (path.startsWith("/1001/android_V1.0.0/DID_TEST/01/") && path.endsWith("/北京/北京/电信/-/"))
						sent++;
			}
			return sent;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's service looks up region and carrier of its address, then sends the statistics log with them. */
	@Test
	public void startSendsStatisticsWithRegionFromIpLookup() throws Exception {
		// other tests' starts have sent theirs
		int before = statisticsLogs();
		driver.launch();
		// NormalService's log thread looks the region up, then sends the statistics log
		driver.pumpUntil(() -> statisticsLogs() > before);
		String location = "/" + URLEncoder.encode("北京", "UTF-8") + "/" + URLEncoder.encode("北京", "UTF-8") + "/" + URLEncoder.encode("电信", "UTF-8");
		assertEquals(location, app.getSharedPreferences("location", 0).getString("value", ""));
		assertTrue(statisticsLogs() > before);
	}

	private String lookUp(String ip) {
		app.getSharedPreferences("ip", 0).edit().putString("value", ip).commit();
		PhoneInfoManager.getAddrInfo(app);
		return app.getSharedPreferences("location", 0).getString("value", "");
	}

	/** The region and carrier follow the address looked up; an address the lookup does not know changes nothing. */
	@Test
	public void regionFollowsTheAddressLookedUp() throws Exception {
		String shenzhen = "/" + URLEncoder.encode("广东", "UTF-8") + "/" + URLEncoder.encode("深圳", "UTF-8") + "/" + URLEncoder.encode("移动", "UTF-8");
		assertEquals(shenzhen, lookUp("192.168.1.5"));
		assertEquals(shenzhen, lookUp("8.8.8.8"));
	}
}
