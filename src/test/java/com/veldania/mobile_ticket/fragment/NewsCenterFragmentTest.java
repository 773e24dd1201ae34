/*
 * Tests the news list's paging, row taps, reloading for another source, failure with retry, and
 * recreation, and supplies helpers the product test reuses. rows counts data rows only, through
 * the HeaderViewListAdapter. assertPages walks a list through one pull up and one pull down.
 * tapRow clicks a data row past the headers. lateReply feeds a cached answer back into the
 * fragment's callback as though it had only just arrived.
 */
package com.veldania.mobile_ticket.fragment;

import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.home;
import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.shown;
import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.net.ILoadData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NewsCenterFragmentTest extends PortalTestBase {

	static int rows(ListView list) {
		// The list's adapter is wrapped for header and footer views, so the wrapped adapter's
		// count is the data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * A list of 12 or 11 rows in pages of 10: the first page with both pulls and no footer, the
	 * last page with the "no more" footer and only the pull down, which goes back to page one.
	 */
	static ListView assertPages(OnRefreshListener2<ListView> f, PullToRefreshListView ptr, int all) throws Exception {
		ListView list = ptr.getRefreshableView();
		View footer = list.findViewById(R.id.load_more_parent);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(Mode.BOTH, ptr.getMode());

		f.onPullUpToRefresh(ptr);
		// With all = 12 the pull up adds the 2 remaining rows, and with 11 it adds 1.
		waitFor(() -> rows(list) == all);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, ptr.getMode());
		f.onPullDownToRefresh(ptr);
		// Pulling down replaces the rows instead of adding to them, so the count falls back to 10.
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(Mode.BOTH, ptr.getMode());
		return list;
	}

	/** Taps the list row as a touch does and returns the activity it starts. */
	public static Intent tapRow(IndexActivity a, ListView list, int row) {
		// Header views come before the data in the adapter, so the row is shifted by their count;
		// e.g. row 1 with one header is position 2.
		int pos = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		// getNextStartedActivity takes the next recorded intent off the shadow's queue, so each
		// started activity is read once.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void newsPagesBySrcAndOpensDetail() throws Exception {
		IndexActivity a = home();
		tap(a, 1, -1);
		tap(a, 1, 1); // News > All, src "a"
		NewsCenterFragment f = (NewsCenterFragment) shown(a, "LeftMenuCate10");
		ListView list = assertPages(f, f.getPullToRefreshListView(), 12);
		View footer = list.findViewById(R.id.load_more_parent);

		Intent i = tapRow(a, list, 1);
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		// Row 1 is the second news item, and the detail intent carries its id as 102.
		assertEquals("102", i.getStringExtra("id"));

		tap(a, 1, 0); // News > Empty (src "none") reloads the open list
		TextView tip = (TextView) f.getView().findViewById(R.id.tv_load);
		waitFor(() -> a.getString(R.string.no_news).equals(tip.getText().toString()));
		assertEquals(0, rows(list));
		assertEquals(View.GONE, footer.getVisibility());
		lateReply(f, UrlConfig.INFOS_URL, "src", "a", "p", "1"); // the earlier src's page is dropped
		assertEquals(0, rows(list));
	}

	/** Hands the fragment the cached reply to a request as if it came only now. */
	static void lateReply(ILoadData f, String base, String... params) {
		Map<String, String> p = new HashMap<String, String>();
		// params alternate key and value; e.g. src, a, p, 1 gives {src=a, p=1}.
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		// The cache file is looked up by URL, so buildUrl must produce the same URL the fragment
		// requested.
		String url = UrlConfig.buildUrl(base, p);
		File cache = AQUtility.getCacheFile(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), url);
		// Status 200 makes the reply look like a successful answer that arrives after the list has
		// moved on.
		f.onloadOrHistoryDataCallback(url, cache, new AjaxStatus(200, "OK"));
	}

	@Test
	public void failedPageShowsTheErrorViewWhoseTapRetriesFromPageOne() throws Exception {
		IndexActivity a = home();
		tap(a, 1, -1);
		tap(a, 1, 1);
		NewsCenterFragment f = (NewsCenterFragment) shown(a, "LeftMenuCate10");
		ListView list = f.getPullToRefreshListView().getRefreshableView();
		waitFor(() -> rows(list) == 10);
		// Dropping the network after page 1 is cached leaves only cached pages loadable.
		offline(a);
		f.onPullUpToRefresh(f.getPullToRefreshListView()); // page 2 is not cached
		View load = f.getView().findViewById(R.id.load_root);
		assertEquals(View.VISIBLE, load.getVisibility());
		assertEquals(a.getString(R.string.load_retry), ((TextView) load.findViewById(R.id.tv_load)).getText());
		load.performClick(); // page 1 comes from the cache
		assertEquals(View.GONE, load.getVisibility());
		assertEquals(10, rows(list));
	}

	static void offline(IndexActivity a) {
		// A null active network is how the connectivity shadow reports no connection.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void recreatedListsKeepTheirSrcAndCid() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Each fragment gets its source ("none") or category id ("2") through its constructor. The
		// empty-list texts after recreate show that both still use that argument once the
		// fragments are rebuilt.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsCenterFragment("none"), "news")
				.add(android.R.id.content, new ProductCenterFragment("2"), "prod").commit();
		c.recreate();
		FragmentActivity a = c.get();
		TextView news = (TextView) a.getSupportFragmentManager().findFragmentByTag("news").getView().findViewById(R.id.tv_load);
		TextView prod = (TextView) a.getSupportFragmentManager().findFragmentByTag("prod").getView().findViewById(R.id.tv_load);
		waitFor(() -> a.getString(R.string.no_news).equals(news.getText().toString())
				&& a.getString(R.string.no_products).equals(prod.getText().toString()));
	}
}
