/*
 * Follows the launch path to home. StartActivity, after two seconds of looper time, starts
 * SplashIndexImgsActivity with KEY set to IMGS. The skip button there opens IndexActivity, whose
 * title shows the portal name once loaded. Each step starts the intent captured from the screen
 * before it.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends PortalTestBase {

	@Test
	public void startFollowsSplashToHome() throws Exception {
		StartActivity start = start(StartActivity.class, null);
		// Two seconds of looper time are idled so the delayed start fires before the intent is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SplashIndexImgsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(StartActivity.IMGS, next.getIntExtra(StartActivity.KEY, -1));

		SplashIndexImgsActivity splash = start(SplashIndexImgsActivity.class, next);
		splash.findViewById(R.id.iv_skip).performClick();
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

		final IndexActivity home = start(IndexActivity.class, next);
		final TextView title = (TextView) home.findViewById(R.id.tv_title);
		// The title starts empty, so the test waits until it has any text.
		waitFor(() -> !"".equals(title.getText().toString()));
		assertEquals("Test Portal", title.getText().toString());
	}
}
