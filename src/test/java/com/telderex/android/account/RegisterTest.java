/*
 * Walks the two-page register screen opened from the login screen: the first page sends an SMS or
 * voice code and checks it, the second takes nickname, password, an optional avatar and the terms.
 * Codes are read back with StandIn.code, and page reads the current item of the register
 * ViewPager, 0 for the code page and 1 for the details page. Each test also checks the user record
 * the backend keeps for the phone.
 */
package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.telderex.android.StandIn;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.RegisterActivity;

import org.junit.Test;

public class RegisterTest extends AppCase {

	/** The register screen, opened from the login screen as a new user does. */
	private Activity registerScreen() {
		Activity login = loginScreen();
		driver.click(login, R.id.login_register_button);
		// Returns the activity that the register button started.
		return driver.next(login);
	}

	/** Phone, SMS code, code check, then nickname, password, an avatar from the gallery and the terms: signed in at home. */
	@Test
	public void newUserRegistersWithAvatarAndLandsHome() throws Exception {
		String phone = phone();
		Activity register = registerScreen();
		assertEquals(RegisterActivity.class, register.getClass());
		type(register, R.id.register_phone_edittext, phone);
		driver.click(register, R.id.register_validate_button);
		driver.awaitAnswers();
		assertEquals("发送验证码成功", toast());
		// The code typed is the one StandIn holds for this phone.
		type(register, R.id.register_validate_edittext, StandIn.code(phone));
		driver.click(register, R.id.register_first_next_button);
		driver.awaitAnswers();
		// Page 1 means the code was accepted and the details page is shown.
		assertEquals(1, page(register));

		driver.click(register, R.id.service_infor_textview);
		Activity terms = driver.next(register);
		assertEquals(HtmlActivity.class, terms.getClass());
		WebView web = (WebView) terms.findViewById(R.id.html_webview);
		// The terms load from the local host at port StandIn.BASE + 1.
		assertEquals("http://127.0.0.1:" + (StandIn.BASE + 1) + "/setting/service-term", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("htmlObj"));
		// a link to another site opens in the same view, without the app's bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		// The other site loads in the same WebView, and the htmlObj bridge is removed from it.
		assertEquals("http://www.example.com/", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("htmlObj"));

		driver.click(register, R.id.register_header_imageview);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.picture_select_picture_button).performClick();
		// pickPicture supplies the gallery's answer to the picture choice opened above.
		pickPicture(register);
		type(register, R.id.register_nick_edittext, "小李");
		type(register, R.id.register_psw_edittext, "secret1");
		driver.click(register, R.id.register_register_button);
		// Registering signs the user in at once, so the next activity is the home screen.
		assertEquals(IndexActivity.class, driver.next(register).getClass());
		Object user = user(phone);
		assertEquals("小李", field(user, "nick"));
		assertTrue(((String) field(user, "profileImg")).startsWith("avatar/"));
		assertEquals(field(user, "uid"), cm().getProperty("user_id"));
	}

	/**
	 * A phone already taken and a wrong code are refused with the app's texts; a voice code passes the check;
	 * without the terms accepted nothing is sent; without an avatar the sign-up works too.
	 */
	@Test
	public void takenPhoneAndWrongCodeRefusedVoiceCodeAndNoAvatarWork() throws Exception {
		String taken = phone(), phone = phone();
		StandIn.register(taken, "secret1", "老张");
		Activity register = registerScreen();
		type(register, R.id.register_phone_edittext, taken);
		driver.click(register, R.id.register_validate_button);
		driver.awaitAnswers();
		// A taken phone is refused with the feedback text for code 2006, and no code is stored for
		// it.
		assertEquals(ActionFeedbackUtils.getFeedback(2006), toast());
		assertNull(StandIn.code(taken));

		type(register, R.id.register_phone_edittext, phone);
		driver.click(register, R.id.register_first_call_layout);
		driver.awaitAnswers();
		// This code is asked by the voice call entry, not the SMS button.
		assertEquals(register.getString(R.string.voice_validate_success_alert), toast());
		String code = StandIn.code(phone);
		// The wrong code is six digits that differ from the real one: "000000", or "000001" when
		// the real code is "000000".
		type(register, R.id.register_validate_edittext, code.equals("000000") ? "000001" : "000000");
		driver.click(register, R.id.register_first_next_button);
		driver.awaitAnswers();
		assertEquals("验证码错误", toast());
		// After a wrong code the screen stays on page 0.
		assertEquals(0, page(register));
		type(register, R.id.register_validate_edittext, code);
		driver.click(register, R.id.register_first_next_button);
		driver.awaitAnswers();
		assertEquals(1, page(register));
		type(register, R.id.register_nick_edittext, "小赵");
		type(register, R.id.register_psw_edittext, "secret1");
		// The terms start accepted, so this first click withdraws the acceptance; the click below
		// gives it again.
		driver.click(register, R.id.register_xieyi_select_imageview);
		driver.click(register, R.id.register_register_button);
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("您还未同意《友车服务及隐私条款》", toast());
		// The refused attempt created no user record at the backend.
		assertNull(user(phone));
		driver.click(register, R.id.register_xieyi_select_imageview);
		driver.click(register, R.id.register_register_button);
		assertEquals(IndexActivity.class, driver.next(register).getClass());
		// Without a chosen avatar the user's profileImg is an empty string.
		assertEquals("", field(user(phone), "profileImg"));
	}

	/**
	 * The current page of the register ViewPager: 0 for the code page, 1 for the details page.
	 */
	private static int page(Activity register) {
		return ((ViewPager) register.findViewById(R.id.register_viewpager)).getCurrentItem();
	}
}
