/*
 * Checks the call list reached through the btn_call footer button. It shows the company and both
 * branches with their phone numbers, and a row tap starts a VIEW intent with that row's tel: URI.
 * A tap made during a branch refetch still dials the third row. openList and
 * reloadWhileTheBranchesAreFetched are shared with the map list test.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.IndexActivity;

import org.junit.Test;

public class SpeedCallingFragmentTest extends PortalTestBase {

	@Test
	public void callListShowsCompanyAndBranchPhonesAndTapOpensDialer() throws Exception {
		IndexActivity home = MapLocationFragmentTest.openList(R.id.btn_call);
		ListView list = (ListView) home.findViewById(R.id.lv_call_list);
		assertEquals(home.getString(R.string.btn_label_call), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		String[][] rows = { { "Test Co:", "010-1" }, { "North:", "010-2" }, { "South:", "020-3" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_company_tel)).getText().toString());
		}
		// Row 1 is the North branch, so the URI carries 010-2.
		Intent dial = NewsCenterFragmentTest.tapRow(home, list, 1);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:010-2", dial.getDataString());
		assertEquals("tel:020-3", MapLocationFragmentTest.reloadWhileTheBranchesAreFetched(home, R.id.btn_call, UrlConfig.BRANCH_URL_TEL).getDataString());
	}
}
