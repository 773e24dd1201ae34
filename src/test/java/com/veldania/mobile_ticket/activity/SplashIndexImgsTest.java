/*
 * Checks SplashIndexImgsActivity, the swipeable splash pages with a dot row beneath. shown steps
 * through every adapter page and collects, for each image, the file path or bundled resource id
 * that ShadowBitmap records for its bitmap. dot reads the drawable a dot uses, and fling drags
 * right to left across the screen. One test covers the bundled images and the hand-off to the
 * video and then home. The other seeds stored preferences and files to check which downloaded
 * images appear.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmap;

public class SplashIndexImgsTest extends PortalTestBase {

	/** The file path or "res:id" of the image on every page. */
	public static Set<String> shown(Activity a) {
		Set<String> res = new HashSet<String>();
		ViewPager pager = a.findViewById(R.id.splash_pager);
		for (int p = 0; p < pager.getAdapter().getCount(); p++) {
			// Each page is made current and the looper idled, and the children are read after
			// every move because the pager keeps only nearby pages attached.
			pager.setCurrentItem(p);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView iv = pager.getChildAt(i).findViewById(R.id.splash_img);
				ShadowBitmap b = shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap());
				// The set ignores duplicates, so a page seen from several positions counts once.
				res.add(b.getCreatedFromPath() != null ? b.getCreatedFromPath() : "res:" + b.getCreatedFromResId());
			}
		}
		return res;
	}

	static int dot(Activity a, int i) {
		return shadowOf(((ViewGroup) a.findViewById(R.id.splash_point_linear)).getChildAt(i).getBackground())
				.getCreatedFromResId();
	}

	static void fling(Activity a) {
		int w = a.getResources().getDisplayMetrics().widthPixels;
		long t = SystemClock.uptimeMillis();
		// The three events sweep from 95% to 5% of the screen width within 20 ms, swiping toward
		// the next page.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.95f, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.05f, 100, 0));
	}

	@Test
	public void bundledPagesAndFlingPastLastGoToVideoThenHome() {
		Activity a = start(SplashIndexImgsActivity.class, new Intent().putExtra(StartActivity.KEY, StartActivity.IMGS_VIDEO));
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.splash_point_linear)).getChildCount());
		assertEquals(R.drawable.feature_point_cur, dot(a, 0));
		// A fling on the first page starts no activity.
		fling(a);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(Set.of("res:" + R.drawable.index_0, "res:" + R.drawable.index_1, "res:" + R.drawable.index_2,
				"res:" + R.drawable.index_3, "res:" + R.drawable.index_4), shown(a));
		// shown leaves the pager on the last page, so the second fling goes past the end.
		assertEquals(R.drawable.feature_point, dot(a, 0));
		assertEquals(R.drawable.feature_point_cur, dot(a, 4));
		fling(a);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SplashVideoActivity.class.getName(), next.getComponent().getClassName());
		// the video after the images ends at home
		Activity v = start(SplashVideoActivity.class, next);
		// The completion listener is called directly in place of real playback.
		SplashVideoTest.player(v).getOnCompletionListener().onCompletion(null);
		assertEquals(IndexActivity.class.getName(), SplashVideoTest.next(v));
	}

	@Test
	public void storedListShowsDownloadsElseBundledImage() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File cache = new File(files, StartActivity.INDEX_IMGS_CACHEDIR);
		File backup = new File(files, StartActivity.INDEX_IMGS_RECDIR);
		cache.mkdirs();
		backup.mkdirs();
		Files.copy(new File("src/test/resources/img.png").toPath(), new File(cache, "1.jpg").toPath());
		Files.copy(new File("src/test/resources/img.png").toPath(), new File(cache, "2.jpg").toPath());
		// The list has five entries: positions 1 to 3 with a URL, position 4 with an empty URL,
		// and position 7. Stored versions exist only for positions 1 and 2, and only 1.jpg and
		// 2.jpg are on disk.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(StartActivity.INDEX_IMGS, "[{pos:'1',url:'u',ver:'1'},{pos:'2',url:'u',ver:'1'},"
						+ "{pos:'3',url:'u',ver:'2'},{pos:'4',url:'',ver:'1'},{pos:'7',url:'u',ver:'1'}]")
				.putString(StartActivity.INDEX_IMGS_PREF + 1, "1").putString(StartActivity.INDEX_IMGS_PREF + 2, "1").commit();
		// The expected set holds the bundled first image and two stored files, one from the cache
		// folder and one from the backup folder.
		Activity a = start(SplashIndexImgsActivity.class, null);
		// pos 3's file has another version: it moves to the backup folder and shows from there
		assertEquals(Set.of("res:" + R.drawable.index_0, new File(cache, "1.jpg").getAbsolutePath(),
				new File(backup, "2.jpg").getAbsolutePath()), shown(a));
	}
}
