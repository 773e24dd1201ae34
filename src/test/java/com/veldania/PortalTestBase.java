package com.veldania;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.veldania.stub.PortalServer;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the app under Robolectric against the portal stand-in, serving src/test/resources/portal-test.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

	@BeforeClass
	public static void startPortal() throws Exception {
		try {
			PortalServer.start(new File(System.getProperty("portal.data", "src/test/resources/portal-test.json")));
		} catch (BindException alreadyRunning) {
			// an earlier test class of this run started it
		}
	}

	@Before
	public void freshCache() {
		// AQuery keeps its cache folder in a static field; each test has a new app folder.
		AQUtility.setCacheDir(null);
		// Its image requests and memory cache are static too: a request still queued by an earlier
		// test would hold every later request for the same URL.
		AjaxCallback.cancel();
		BitmapAjaxCallback.clearCache();
	}

	/** Runs the main looper until the condition holds (the network answers arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	public static <T extends Activity> T start(Class<T> clz, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clz, intent);
		return c.setup().get();
	}
}
