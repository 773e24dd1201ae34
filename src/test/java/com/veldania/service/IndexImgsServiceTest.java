/*
 * Tests the service that stores home screen images for the splash screen. run starts a new
 * IndexImgsService with a list of positions, URLs and versions. It then waits until the version
 * for a given position is saved in preferences under index_imgs_ plus the zero-based index. The
 * splash activity then reports which files it shows, taken from index_imgs_cache or from the
 * index_imgs_recdir backup.
 */
package com.veldania.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldania.PortalTestBase;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.SplashIndexImgsActivity;
import com.veldania.mobile_ticket.activity.SplashIndexImgsTest;
import com.veldania.stub.PortalServer;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IndexImgsServiceTest extends PortalTestBase {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	final File cache = new File(app.getFilesDir(), "index_imgs_cache");
	final File backup = new File(app.getFilesDir(), "index_imgs_recdir");

	/** A new service (as on the next start of the app) given the list; waits until pos's version is stored. */
	void run(Intent intent, int pos, String ver) throws Exception {
		Robolectric.buildService(IndexImgsService.class, intent).create().startCommand(0, 1);
		// Positions start at 1, while keys and file names start at 0, so pos 2 is key index_imgs_1
		// and file 1.jpg.
		waitFor(() -> ver.equals(prefs.getString("index_imgs_" + (pos - 1), null)));
	}

	static Intent list(String json) {
		// Each URL in the JSON is replaced with the stub server's image address.
		return new Intent().putExtra("index_imgs", json.replace("URL", PortalServer.IMG_URL));
	}

	static String path(File dir, String name) {
		return new File(dir, name).getAbsolutePath();
	}

	@Test
	public void homeImagesAreSavedAndShownByTheNextSplash() throws Exception {
		start(IndexActivity.class, null);
		Intent[] fromHome = new Intent[1];
		// Takes started services one by one until one carries index_imgs, skipping any others.
		waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null && i.hasExtra("index_imgs")) {
				fromHome[0] = i;
			}
			return fromHome[0] != null;
		});
		run(fromHome[0], 2, "1");
		assertEquals(Set.of(path(cache, "0.jpg"), path(cache, "1.jpg")),
				SplashIndexImgsTest.shown(start(SplashIndexImgsActivity.class, null)));
	}

	@Test
	public void unchangedImageIsKeptChangedOneBackedUp() throws Exception {
		run(list("[{pos:'1',url:'URLimg.png',ver:'1'},{pos:'2',url:'URLimg.png',ver:'1'}]"), 2, "1");
		File first = new File(cache, "0.jpg");
		// A fixed old time stamp shows whether the second run rewrites the unchanged file.
		assertTrue(first.setLastModified(1000000000000L));
		// pos 2 changes to an image that fails to download; pos 3 is new
		run(list("[{pos:'1',url:'URLimg.png',ver:'1'},{pos:'2',url:'URLmissing.png',ver:'2'},"
				+ "{pos:'3',url:'URLimg.png',ver:'1'}]"), 3, "1");
		assertEquals(1000000000000L, first.lastModified());
		// pos 1 keeps its cache file, pos 2 falls back to the backup of its earlier image, and pos
		// 3 is downloaded to 2.jpg.
		assertEquals(Set.of(path(cache, "0.jpg"), path(backup, "1.jpg"), path(cache, "2.jpg")),
				SplashIndexImgsTest.shown(start(SplashIndexImgsActivity.class, null)));
	}
}
