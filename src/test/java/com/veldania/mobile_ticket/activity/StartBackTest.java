/*
 * Checks the double-back exit on the four launch and home screens. A first back press shows
 * exit_app and keeps the screen, and a second press within two seconds finishes it and kills the
 * process, which ShadowProcess records by pid. back sends one full key press as a down event
 * followed by an up event, and SplashVideoTest reuses it.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class StartBackTest extends PortalTestBase {

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void twoBacksWithinTwoSecondsLeaveTheApp() throws Exception {
		Activity[] screens = { start(StartActivity.class, null),
				start(SplashVideoActivity.class, new Intent().putExtra(StartActivity.KEY, StartActivity.VIDEO)),
				start(SplashIndexImgsActivity.class, null), start(IndexActivity.class, null) };
		int pid = android.os.Process.myPid();
		for (Activity a : screens) {
			back(a);
			assertEquals(a.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		assertFalse(ShadowProcess.wasKilled(pid));
		// A real 2.1-second sleep puts each screen's first press outside the two-second window.
		Thread.sleep(2100);
		for (Activity a : screens) {
			// too late: this press only starts over, the next two leave
			int toasts = ShadowToast.shownToastCount();
			back(a);
			assertEquals(toasts, ShadowToast.shownToastCount());
			back(a);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertFalse(a.isFinishing());
			assertFalse(ShadowProcess.wasKilled(pid));
			back(a);
			assertTrue(a.isFinishing());
			assertTrue(ShadowProcess.wasKilled(pid));
			// The kill record is cleared so the next screen's check starts from false.
			ShadowProcess.clearKilledProcesses();
		}
	}
}
