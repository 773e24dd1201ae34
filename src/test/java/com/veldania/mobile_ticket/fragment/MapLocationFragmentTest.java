/*
 * Drives the map list from the home screen: the menu footer button opens it, the test checks the
 * company and two branch rows with their addresses, and then checks the intent a row tap starts
 * for the navigation map. The two static helpers are shared with the call list test. openList
 * reaches a list that has three rows. reloadWhileTheBranchesAreFetched taps a row while the branch
 * request is still out.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;

import java.io.File;

import org.junit.Test;

public class MapLocationFragmentTest extends PortalTestBase {

	@Test
	public void mapListShowsCompanyAndBranchAddressesAndTapOpensNavigationMap() throws Exception {
		IndexActivity home = openList(R.id.btn_location);
		ListView list = (ListView) home.findViewById(R.id.lv_call_list);
		assertEquals(home.getString(R.string.btn_label_map), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		// Row 0 is the company and rows 1 and 2 are branches; the shown names end in a colon,
		// while the title extra carries the bare name.
		String[][] rows = { { "Test Co:", "1 Test Road" }, { "North:", "2 North St" }, { "South:", "3 South St" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_map_company_name)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_map_company_address)).getText().toString());
		}
		Intent map = NewsCenterFragmentTest.tapRow(home, list, 2);
		assertEquals(MapNavigationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("3 South St", map.getStringExtra("address"));
		assertEquals("South", map.getStringExtra("title"));
		assertEquals("23.1", map.getStringExtra("latitude"));
		assertEquals("113.2", map.getStringExtra("longtitude"));

		assertEquals("3 South St", reloadWhileTheBranchesAreFetched(home, R.id.btn_location, UrlConfig.BRANCH_URL_ADD).getStringExtra("address"));
	}

	/**
	 * Taps the list's button while the branches are fetched: the shown rows stay until the answer
	 * is in. Returns what a tap on the third row starts meanwhile.
	 */
	static Intent reloadWhileTheBranchesAreFetched(IndexActivity home, int button, String branchUrl) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.lv_call_list);
		File branches = AQUtility.getCacheFile(AQUtility.getCacheDir(home), branchUrl);
		// Deleting the cached branch answer forces a fresh fetch, and the file coming back is the
		// sign that the fetch has ended.
		branches.delete();
		home.findViewById(button).performClick(); // the contact answer comes from the cache
		// The tap comes before the fetch ends, so it must still land on the third row that was
		// already shown.
		Intent tapped = NewsCenterFragmentTest.tapRow(home, list, 2);
		waitFor(() -> branches.exists());
		return tapped;
	}

	/** From the home screen, a menu footer button (map or call): the company and branch list. */
	public static IndexActivity openList(int button) throws Exception {
		IndexActivity home = start(IndexActivity.class, new Intent());
		home.findViewById(R.id.tv_menu).performClick();
		// The button is looked up only after a wait, since it may not be in the view tree right
		// after the menu tap.
		waitFor(() -> home.findViewById(button) != null);
		home.findViewById(button).performClick();
		// Three children are the company row and both branch rows.
		waitFor(() -> home.findViewById(R.id.lv_call_list) != null && ((ListView) home.findViewById(R.id.lv_call_list)).getChildCount() == 3);
		return home;
	}
}
