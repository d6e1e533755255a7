/*
 * Drives the login screen against the backend held by StandIn: a wrong and a right password, the
 * welcome notice dialog with the page it opens, and the case with no notice. The notice's content
 * comes from the "welcome" map in the shared store, which the last test empties and restores in a
 * finally block so that later tests still find a notice.
 */
package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.telderex.android.StandIn;
import com.telderex.android.activity.HtmlNoTitleActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.LoginActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppCase {

	/** A wrong password is refused with the app's text; the right one signs in (LoginRequestTask) and opens home. */
	@Test
	public void wrongPasswordRefusedRightOneOpensHome() throws Exception {
		String phone = phone();
		// Registered with "secret1", so the first try with "secret2" has to be refused.
		StandIn.register(phone, "secret1", "老钱");
		Activity login = loginScreen();
		assertEquals(LoginActivity.class, login.getClass());
		type(login, R.id.login_phone_edittext, phone);
		type(login, R.id.login_psw_edittext, "secret2");
		driver.click(login, R.id.login_login_button);
		driver.awaitAnswers();
		// A refused login starts no activity, and its toast must equal the text
		// ActionFeedbackUtils gives for code 2009.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(ActionFeedbackUtils.getFeedback(2009), toast());
		// Only the password is retyped; the phone typed for the first try is kept.
		type(login, R.id.login_psw_edittext, "secret1");
		driver.click(login, R.id.login_login_button);
		assertEquals(IndexActivity.class, driver.next(login).getClass());
		// The user id kept in the config must be the uid of the backend's record for this phone.
		assertEquals(field(user(phone), "uid"), cm().getProperty("user_id"));
	}

	/** The login screen of a new version shows the backend's welcome notice (WelcomeAsyncTask); "确定" opens its page. */
	@Test
	public void welcomeNoticeShowsAndOpensItsPage() throws Exception {
		Activity login = loginScreen();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("欢迎使用", shadowOf(dialog).getTitle().toString());
		assertEquals("上下班顺路拼车，省钱又环保。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity page = driver.next(login);
		assertEquals(HtmlNoTitleActivity.class, page.getClass());
		// The page receives its address as the "url" extra, the same value the store's welcome map
		// holds.
		assertEquals(((Map<?, ?>) store("welcome")).get("url"), page.getIntent().getStringExtra("url"));
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(shadowOf(web).getJavascriptInterface("htmlObj"));
		// a link to another site opens in the same view, without the app's bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		// After the link to another site is handled, the htmlObj bridge is no longer on the view.
		assertNull(shadowOf(web).getJavascriptInterface("htmlObj"));
	}

	/** Without a notice at the backend (url "") no dialog shows. */
	@Test
	public void noWelcomeNoticeNoDialog() throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> welcome = (Map<String, Object>) store("welcome");
		// put returns the previous url, which the finally block puts back; with "" the login
		// screen must show no notice.
		Object url = welcome.put("url", "");
		try {
			loginScreen();
			// Progress dialogs may still appear; any other kind of dialog fails the test.
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> !(d instanceof ProgressDialog)));
		} finally {
			welcome.put("url", url);
		}
	}
}
