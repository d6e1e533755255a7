/*
 * Exercises the verification screen opened from the home screen's 认证 entry and its two forms,
 * driving licence and identity card. States are checked as the texts the screen shows; the backend
 * side is set up by uploads made outside the app through upload, and checked in the JSON that
 * /v2/user/role returns through call. The auth helper opens the screen and asserts its class, so
 * any test fails early if that entry opens something else.
 */
package com.telderex.android.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.thread.LoadAuthStatusThread;
import com.telderex.android.activity.AuthActivity;
import com.telderex.android.activity.DriverLicenceActivitity;
import com.telderex.android.activity.IdentityAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The verification jobs of the cars, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends CarsBase {

	/** 认证 shows both states; after a licence is sent from another phone, LoadAuthStatusThread brings 认证中. */
	@Test
	public void statesRefreshedFromBackend() throws Exception {
		// A new user starts with both items unverified.
		Activity index = signIn();
		Activity auth = auth(index);
		assertEquals("未认证", text(auth, R.id.auth_identity_state_textview));
		assertEquals("未认证", text(auth, R.id.auth_driver_state_textview));
		// The licence is sent outside the app, as from another phone, and the answer must contain
		// "1001".
		assertTrue(upload("/driving_license/-").contains("1001"));
		// run is called on the test thread instead of start, so the loaded states are stored
		// before the screen is opened again.
		new LoadAuthStatusThread(RuntimeEnvironment.getApplication()).run();
		d.click(auth, R.id.auth_back_button);
		// Reopened so that the texts come from the states just loaded.
		auth = auth(index);
		assertEquals("认证中...", text(auth, R.id.auth_driver_state_textview));
		assertEquals("未认证", text(auth, R.id.auth_identity_state_textview));
		d.click(auth, R.id.auth_driver_layout);
		// A pending licence opens no form.
		assertNull(shadowOf(auth).getNextStartedActivity());
	}

	/** The driving licence from the gallery, sent; the state turns 认证中. */
	@Test
	public void drivingLicence() throws Exception {
		Activity auth = auth(signIn());
		d.click(auth, R.id.auth_driver_layout);
		Activity form = d.next(auth);
		assertEquals(DriverLicenceActivitity.class, form.getClass());
		// false takes the picture from the gallery; identityCard passes true for the camera.
		picture(form, R.id.driver_licence_auth_upload_button, false);
		d.click(form, R.id.driver_licence_auth_submit_button);
		d.awaitAnswers();
		assertEquals("上传驾驶证成功", toast());
		back(form, auth);
		assertEquals("认证中...", text(auth, R.id.auth_driver_state_textview));
		// The backend now keeps "1" for the licence, the state the screen shows as 认证中.
		assertTrue(call(4, "/v2/user/role", null).contains("\"driving_license\":\"1\""));
	}

	/** The identity card: name, number and a photo by camera; the state turns 认证中. */
	@Test
	public void identityCard() throws Exception {
		Activity auth = auth(signIn());
		d.click(auth, R.id.auth_identity_layout);
		Activity form = d.next(auth);
		assertEquals(IdentityAuthActivity.class, form.getClass());
		((EditText) form.findViewById(R.id.identity_auth_name_edittext)).setText("张三");
		((EditText) form.findViewById(R.id.identity_auth_id_edittext)).setText("11010519491231002X");
		picture(form, R.id.identity_auth_upload_button, true);
		d.click(form, R.id.identity_auth_submit_button);
		d.awaitAnswers();
		assertEquals("认证提交成功，请等待平台审核", toast());
		back(form, auth);
		assertEquals("认证中...", text(auth, R.id.auth_identity_state_textview));
		assertTrue(call(4, "/v2/user/role", null).contains("\"identity\":\"1\""));
	}

	/** States 2 and 3 as shown, and only an unverified item opens its form. */
	@Test
	public void stateCodes() throws Exception {
		Activity index = signIn();
		// set once the home tab (signIn) has loaded the states from the backend
		ConfigManager c = ConfigManager.getInstance(index);
		// State "2" shows as 已认证 with its check image; state "3" shows as 未认证 and, as below, still
		// opens the form.
		c.updateProperty("user_identity", "2", index);
		c.updateProperty("user_driving_license", "3", index);
		Activity auth = auth(index);
		assertEquals("已认证", text(auth, R.id.auth_identity_state_textview));
		assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_identity_state_imageview).getVisibility());
		assertEquals("未认证", text(auth, R.id.auth_driver_state_textview));
		d.click(auth, R.id.auth_identity_layout);
		// A verified item opens no form.
		assertNull(shadowOf(auth).getNextStartedActivity());
		d.click(auth, R.id.auth_driver_layout);
		assertEquals(DriverLicenceActivitity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
	}

	/** The identity form: fields and picture required; a bad number and a pending verification are refused by the backend. */
	@Test
	public void identityRefusals() throws Exception {
		Activity auth = auth(signIn());
		d.click(auth, R.id.auth_identity_layout);
		Activity form = d.next(auth);
		// The checks come in order: empty fields first, then the missing picture, then the number
		// at the backend.
		d.click(form, R.id.identity_auth_submit_button);
		assertEquals("请填写姓名和身份证号", toast());
		((EditText) form.findViewById(R.id.identity_auth_name_edittext)).setText("李四");
		((EditText) form.findViewById(R.id.identity_auth_id_edittext)).setText("12345");
		d.click(form, R.id.identity_auth_submit_button);
		assertEquals("图片不能为空", toast());
		picture(form, R.id.identity_auth_upload_button, false);
		d.click(form, R.id.identity_auth_submit_button);
		d.awaitAnswers();
		// "12345" passes the local checks and is refused only by the backend's answer.
		assertEquals("身份证格式不正确", toast());
		// A verification for 李四 is sent outside the app first, so the valid number below is
		// refused as already submitted.
		assertTrue(upload("/identity/-", "real_name", "李四", "id_number", "110105194912310021").contains("1001"));
		((EditText) form.findViewById(R.id.identity_auth_id_edittext)).setText("110105194912310021");
		d.click(form, R.id.identity_auth_submit_button);
		d.awaitAnswers();
		assertEquals("您的认证已提交，请耐心等待", toast());
		// On this refusal the form stays open.
		assertFalse(form.isFinishing());
	}

	/**
	 * Opens the verification screen from the home screen and asserts that the started activity is
	 * AuthActivity.
	 */
	private Activity auth(Activity index) {
		d.click(index, R.id.home_auth_layout);
		Activity auth = d.next(index);
		assertEquals(AuthActivity.class, auth.getClass());
		return auth;
	}

	/**
	 * The shown text of the TextView with this id, as a String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
