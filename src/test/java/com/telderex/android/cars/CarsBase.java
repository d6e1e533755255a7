package com.telderex.android.cars;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test support of the cars area: a new user signed in, the backend called as the user, pictures, results. */
public abstract class CarsBase {

	protected AppDriver d;
	/** The user's uid and token at the backend, as another of the user's phones would hold them. */
	protected String uid, token;
	private static int users;

	@Before
	public void setUp() throws Exception {
		StandIn.resetApp();
		StandIn.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		d = new AppDriver();
	}

	/**
	 * The device's media store, as far as a camera request reaches it: Android has it scan the file of
	 * EXTRA_OUTPUT and passes the camera the content Uri it gives, here content://media followed by the file's path.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		d.close();
	}

	/** Registers a new user, signs in through the login screen and shows the home tab, loaded; returns IndexActivity. */
	protected Activity signIn() throws Exception {
		String phone = String.format("1376%07d", (System.nanoTime() / 1000 + users++) % 10000000);
		String me = StandIn.register(phone, "secret1", "车主");
		uid = me.replaceAll(".*\"uid\":\"([^\"]+)\".*", "$1");
		token = me.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		Activity index = d.signIn(phone, "secret1");
		d.click(index, R.id.index_user);
		d.awaitAnswers();
		return index;
	}

	/** Calls the backend as the user: module 3 main, 4 user; form null for GET. Returns the answer text. */
	protected String call(int module, String path, String form) throws Exception {
		return StandIn.call("http://127.0.0.1:" + (StandIn.BASE + module - 2) + path, token, form);
	}

	/** Uploads a picture to the user gateway as the user, with fields name, value, ...; returns the answer text. */
	protected String upload(String path, String... fields) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			b.append("--xx\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
		b.append("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\npicture\r\n--xx--\r\n");
		return StandIn.send("http://127.0.0.1:" + (StandIn.BASE + 2) + path, token, "multipart/form-data; boundary=xx", b.toString());
	}

	/** The user's cars as the backend holds them. */
	protected String cars() throws Exception {
		return call(3, "/v2/car/car-list/0/-", null);
	}

	/** Adds a car at the backend: brand 3 大众, model 301 朗逸 (1.6L 自动), plate prefix 1 京. */
	protected void addCar(String number, String... services) throws Exception {
		StringBuilder form = new StringBuilder("brand_id=3&car_type_id=301&plate_prefix=1&plate_number=" + number);
		for (String s : services)
			form.append("&provide_service_list[]=").append(s);
		assertTrue(call(3, "/v2/car/car-add", form.toString()).contains("1001"));
	}

	/** Opens 我的车辆 from the home tab, loaded. */
	protected Activity myCars(Activity index) {
		d.click(index, R.id.home_mydrive_button);
		Activity my = d.next(index);
		d.awaitAnswers();
		return my;
	}

	/** Row i of a list, once laid out. */
	protected View row(Activity screen, int list, int i) {
		ListView l = screen.findViewById(list);
		d.pumpUntil(() -> l.getChildAt(i - l.getFirstVisiblePosition()) != null);
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result of a finished screen to the one that started it, as Android would, and lets that one answer it. */
	protected void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		d.awaitAnswers();
	}

	/** Takes a picture for a screen through the picture chooser it shows on clicking view: by camera or from the gallery. */
	protected void picture(Activity screen, int view, boolean camera) throws Exception {
		d.click(screen, view);
		View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		chooser.findViewById(camera ? R.id.picture_select_photo_button : R.id.picture_select_picture_button).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri out = camera ? (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(screen.getCacheDir(), "picked.png"));
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(out));
		d.pump();
	}
}
