package com.telderex.android.messages;

import com.telderex.android.AppDriver;

import org.junit.After;
import org.junit.Before;

/** Test support of this area: a fresh app for each test, closed after it. */
abstract class MessagesBase {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		Peer.freshApp();
		driver = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		Peer.close(driver);
	}
}
