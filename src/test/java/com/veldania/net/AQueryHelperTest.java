/*
 * Tests AQueryHelper's caching through NewsDetailActivity loading news 101. Offline with no cache
 * gives the retry view, and its tap loads once the network is back. Offline, a cache older than
 * DEFAULT_CACHE_TIME is still shown. Online, a cache within that time is used as it is, and an
 * older one is fetched again. The cache file is found by URL through AQUtility, and setting its
 * modified time back makes it expire.
 */
package com.veldania.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class AQueryHelperTest extends PortalTestBase {

	static final String URL = UrlConfig.INFO_URL + "101";
	final ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);

	static NewsDetailActivity news() {
		return start(NewsDetailActivity.class, new Intent().putExtra(NewsDetailActivity.ID, "101"));
	}

	static String html(NewsDetailActivity a) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(R.id.news_webview_text))
				.getLastLoadDataWithBaseURL();
		// Before anything is loaded the shadow has no recorded call, so the empty string keeps the
		// contains checks from hitting null.
		return d == null ? "" : d.data;
	}

	static File cacheFile() {
		return AQUtility.getCacheFile(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), URL);
	}

	@Test
	public void offlineUsesCacheElseErrorWhoseTapRetries() throws Exception {
		// The current network is kept so that the retry below can restore it.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsDetailActivity a = news();
		View load = a.findViewById(R.id.load_root);
		assertEquals(View.VISIBLE, load.getVisibility());
		assertEquals(a.getString(R.string.load_retry), ((TextView) a.findViewById(R.id.tv_load)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(online);
		load.performClick();
		waitFor(() -> html(a).contains("News 1"));
		assertEquals(View.GONE, load.getVisibility());
		// offline even an expired cache is shown
		shadowOf(cm).setActiveNetworkInfo(null);
		// Moving the time back by DEFAULT_CACHE_TIME plus one minute puts the file just past
		// expiry.
		assertTrue(cacheFile().setLastModified(System.currentTimeMillis() - AQueryHelper.DEFAULT_CACHE_TIME - 60000));
		NewsDetailActivity b = news();
		assertEquals(View.GONE, b.findViewById(R.id.load_root).getVisibility());
		assertTrue(html(b).contains("News 1"));
	}

	@Test
	public void cacheIsFreshForTwoHoursThenFetchedAgain() throws Exception {
		File cache = cacheFile();
		cache.getParentFile().mkdirs();
		// A hand-written entry titled Cached tells a cached answer apart from the server's News 1.
		Files.write(cache.toPath(), "{\"status\":\"200\",\"id\":\"101\",\"tit\":\"Cached\",\"ctime\":\"\",\"text\":\"\",\"iurl\":\"\"}"
				.getBytes(StandardCharsets.UTF_8));
		assertFalse(AQueryHelper.isCacheExpire(URL));
		assertTrue(html(news()).contains("Cached"));
		assertTrue(cache.setLastModified(System.currentTimeMillis() - AQueryHelper.DEFAULT_CACHE_TIME - 60000));
		assertTrue(AQueryHelper.isCacheExpire(URL));
		NewsDetailActivity b = news();
		// The expired entry is not shown, and the new fetch then brings News 1.
		assertFalse(html(b).contains("Cached"));
		waitFor(() -> html(b).contains("News 1"));
	}
}
