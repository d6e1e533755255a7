package com.telderex.android;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in backend and the app from its launcher screen, printing each
 * screen it reaches and writing the last one to target/screen.png. A first install shows the welcome
 * pages, then the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.resetApp();
		StandIn.server();
		AppDriver driver = new AppDriver();
		try {
			Activity screen = driver.launch(), last = screen;
			while (screen != null) {
				System.out.println("[start] screen: " + screen.getClass().getSimpleName());
				last = screen;
				if (screen.findViewById(R.id.welcome_start_button) != null) {
					// The guide's last page holds the start button.
					ViewPager pages = screen.findViewById(R.id.welcome_viewpage);
					pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
					driver.pumpUntil(() -> !pages.getRootView().isLayoutRequested());
					driver.screenshot(screen, new File("target/welcome.png"));
					driver.click(screen, R.id.welcome_start_button);
				}
				// a start ends on the login screen, or at home for a user signed in
				screen = screen instanceof LoginActivity || screen instanceof IndexActivity ? null : driver.next(screen);
			}
			driver.screenshot(last, new File("target/screen.png"));
			System.out.println("[start] wrote target/screen.png of " + last.getClass().getSimpleName());
		} finally {
			driver.close();
		}
	}
}
