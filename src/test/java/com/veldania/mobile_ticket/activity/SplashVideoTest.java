/*
 * Checks SplashVideoActivity, which plays the bundled splash video and then moves on to home or to
 * the image pages, as the KEY extra chooses. Playback is driven by calling the VideoView's
 * prepared, completion and error listeners directly through ShadowVideoView. video starts the
 * screen for a type, and player returns that shadow. next names the class of the next started
 * activity, or null when none was started. SplashIndexImgsTest reuses player and next.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class SplashVideoTest extends PortalTestBase {

	static SplashVideoActivity video(int type) {
		return start(SplashVideoActivity.class, new Intent().putExtra(StartActivity.KEY, type));
	}

	static ShadowVideoView player(Activity a) {
		return shadowOf((VideoView) a.findViewById(R.id.splash_video));
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void playsSplashAndSkipGoesHome() {
		SplashVideoActivity a = video(StartActivity.VIDEO);
		ShadowVideoView v = player(a);
		// The video path ends with the raw resource id of splash.
		assertTrue(v.getVideoPath().endsWith("/" + R.raw.splash));
		v.getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Once prepared, the cover view fp_view hides and playback starts.
		assertEquals(View.GONE, a.findViewById(R.id.fp_view).getVisibility());
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		// Skip starts IndexActivity and finishes the splash.
		a.findViewById(R.id.navi_complete).performClick();
		assertEquals(IndexActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRecreatedSplashGoesOnPlayingWhereItWas() {
		ActivityController<SplashVideoActivity> c = Robolectric.buildActivity(SplashVideoActivity.class,
				new Intent().putExtra(StartActivity.KEY, StartActivity.VIDEO)).setup();
		player(c.get()).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		((VideoView) c.get().findViewById(R.id.splash_video)).seekTo(5000);
		// The player was moved to 5000 ms just before, and the recreated instance must be playing
		// again at that position.
		c.recreate();
		assertEquals(ShadowVideoView.START, player(c.get()).getCurrentVideoState());
		assertEquals(5000, ((VideoView) c.get().findViewById(R.id.splash_video)).getCurrentPosition());
	}

	@Test
	public void endOfVideoOpensTheImagesWhenTheyFollow() {
		SplashVideoActivity a = video(StartActivity.VIDEO_IMGS);
		player(a).getOnCompletionListener().onCompletion(null);
		assertEquals(SplashIndexImgsActivity.class.getName(), next(a));
	}

	@Test
	public void playerErrorShowsPanelWhoseOkGoesOn() {
		SplashVideoActivity a = video(StartActivity.VIDEO);
		// The error listener returns true, reporting the error as handled.
		assertTrue(player(a).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.error_parent).getVisibility());
		// skip and back do nothing while the panel shows
		a.findViewById(R.id.navi_complete).performClick();
		StartBackTest.back(a);
		StartBackTest.back(a);
		assertNull(next(a));
		assertFalse(a.isFinishing());
		// Only the panel's OK button moves on, and it goes to home.
		a.findViewById(R.id.bt_ok).performClick();
		assertEquals(IndexActivity.class.getName(), next(a));
	}
}
