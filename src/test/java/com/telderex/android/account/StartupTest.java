package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.normal.NormalService;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class StartupTest extends AppCase {

	/**
	 * A first start reports the install; the next start of the signed-in user uploads and deletes the bug
	 * report a crash left, fetches the device id, is answered by the chat poll, loads the profile and opens
	 * the home screen.
	 */
	@Test
	public void nextStartSendsBugReportGetsDeviceIdOpensHome() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signedIn(phone(), "老周");
		List<?> logs = (List<?>) store("logs");
		assertTrue(logs.stream().anyMatch(l -> l.toString().endsWith("/-,V1.0/U02")));
		File bug = new File(Environment.getExternalStorageDirectory(), "dortezo_bug.txt");
		try (FileWriter out = new FileWriter(bug)) {
			out.write("NullPointerException 空指针");
		}
		assertEquals(IndexActivity.class, restart().getClass());
		// the first session's message service, destroyed with it, no longer takes the app's broadcasts
		assertEquals(1, shadowOf(app()).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction(NormalService.LOAD_MESSAGE_RECEIVER_TAG)).count());
		// the bug report goes in an AsyncTask; the device id and the chat poll's time come from NormalService's threads
		driver.awaitAnswers();
		driver.pumpUntil(() -> !app().getSharedPreferences("did", 0).getString("data", "").isEmpty()
				&& !app().getSharedPreferences("read_msg_now_time", 0).getString("data", "").isEmpty());
		assertTrue(logs.stream().anyMatch(l -> l.toString().startsWith("NullPointerException 空指针")));
		// deleted once sent; what the app logs later (DortezoLog) starts a new file
		assertFalse(bug.exists() && new String(Files.readAllBytes(bug.toPath()), "UTF-8").contains("空指针"));
		String did = app().getSharedPreferences("did", 0).getString("data", "");
		assertTrue(((Map<?, ?>) store("devices")).containsValue(did));
		assertNotEquals("", app().getSharedPreferences("read_msg_now_time", 0).getString("data", ""));
	}

	/** An expired token is renewed with the refresh token (RefreshTokenRequestTask) before the profile loads. */
	@Test
	public void expiredTokenIsRefreshedThenHomeOpens() throws Exception {
		signedIn(phone(), "老吴");
		String token = cm().getProperty("access_token");
		cm().updateProperty("expires_in", "1000", app());
		assertEquals(IndexActivity.class, restart().getClass());
		assertNotEquals(token, cm().getProperty("access_token"));
		assertTrue(Long.parseLong(cm().getProperty("expires_in")) * 1000 > System.currentTimeMillis());
	}

	/** Without network, with a refresh token the backend refuses, and with no token at all the start leads to login. */
	@Test
	public void offlineRefusedRefreshOrNoTokenOpensLogin() throws Exception {
		signedIn(phone(), "老郑");
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		assertEquals(LoginActivity.class, restart().getClass());
		shadowOf(net).setActiveNetworkInfo(online);
		cm().updateProperty("expires_in", "1000", app());
		cm().updateProperty("refresh_token", "gone", app());
		assertEquals(LoginActivity.class, restart().getClass());
		cm().updateProperty("access_token", "", app());
		assertEquals(LoginActivity.class, restart().getClass());
	}
}
