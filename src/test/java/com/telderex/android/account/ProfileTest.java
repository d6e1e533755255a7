package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.UserProfileActivity;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ProfileTest extends AppCase {

	/** The profile screen, opened from the "Me" tab of the home screen. */
	private Activity profile(Activity index) {
		driver.click(index, R.id.index_user);
		driver.awaitAnswers();
		driver.click(index, R.id.home_index_userfile_layout);
		return driver.next(index);
	}

	/** The birthday picked in the profile screen's date dialog (the month counted from 0, as the picker counts). */
	private void pickBirthday(Activity profile, int year, int month, int day) {
		driver.click(profile, R.id.user_profile_birthday_edittext);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.pump();
	}

	/**
	 * Nickname, gender and birthday (UpdateUserAsyncTask), then a new avatar (UploadHeaderRequestTask) are
	 * saved at the backend, the "Me" tab shows them, and after a restart the profile screen shows them again.
	 * The storage is mounted only after the sign-in, so the gallery's folder is not there yet.
	 */
	@Test
	public void editedProfileAndAvatarAreSavedAndShownAgain() throws Exception {
		String phone = phone();
		Activity index = signedIn(phone, "老韩");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity profile = profile(index);
		assertEquals(UserProfileActivity.class, profile.getClass());
		assertEquals("完成", text(profile, R.id.user_profile_finsh_button));
		type(profile, R.id.user_profile_username_edittext, "韩梅梅");
		driver.click(profile, R.id.user_profile_select_man_button);
		pickBirthday(profile, 1990, 0, 1);
		// a second pick replaces the first
		pickBirthday(profile, 1985, 2, 7);
		assertEquals("1985-03-07", text(profile, R.id.user_profile_birthday_edittext));
		driver.click(profile, R.id.user_profile_finsh_button);
		driver.awaitAnswers();
		assertEquals("修改成功", toast());
		assertTrue(profile.isFinishing());
		Object user = user(phone);
		assertEquals("韩梅梅", field(user, "nick"));
		assertEquals("male", field(user, "sexuality"));
		// the avatar setting (own picture in chats) is left alone
		assertEquals("", cm().getProperty("user_header"));
		shadowOf(index).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		driver.awaitAnswers();
		assertEquals("韩梅梅", text(index, R.id.home_index_username_textview));
		assertTrue(text(index, R.id.home_index_new_age_textview).endsWith("岁"));

		profile = profile(index);
		driver.click(profile, R.id.route_detail_user_header_imageview);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.picture_select_picture_button).performClick();
		pickPicture(profile);
		driver.awaitAnswers();
		String avatar = (String) field(user, "profileImg");
		assertTrue(avatar.startsWith("avatar/"));
		// the new picture replaced the default one
		assertEquals(-1, shadowOf(((ImageView) profile.findViewById(R.id.route_detail_user_header_imageview)).getDrawable()).getCreatedFromResId());

		index = restart();
		assertEquals(IndexActivity.class, index.getClass());
		profile = profile(index);
		assertEquals("韩梅梅", text(profile, R.id.user_profile_username_edittext));
		assertEquals("1985-03-07", text(profile, R.id.user_profile_birthday_edittext));
		assertEquals(R.drawable.profile_btn_gender_male_selected,
				shadowOf(profile.findViewById(R.id.user_profile_select_man_button).getBackground()).getCreatedFromResId());
		assertTrue(profile.getIntent().getStringExtra("header").endsWith("/" + avatar));
		assertNotNull(((ImageView) index.findViewById(R.id.home_index_header_imageview)).getDrawable());
	}

	/** An age counts from the birthday: the day before it, a year less than the calendar years. */
	@Test
	public void ageCountsFromTheBirthday() throws Exception {
		Activity index = signedIn(phone(), "老周");
		Activity profile = profile(index);
		LocalDate birthday = LocalDate.now().plusDays(1).withYear(1985);
		pickBirthday(profile, birthday.getYear(), birthday.getMonthValue() - 1, birthday.getDayOfMonth());
		driver.click(profile, R.id.user_profile_finsh_button);
		driver.awaitAnswers();
		assertEquals("修改成功", toast());
		shadowOf(index).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		driver.awaitAnswers();
		assertEquals(Period.between(birthday, LocalDate.now()).getYears() + "岁", text(index, R.id.home_index_new_age_textview));
	}
}
