/*
 * Opens BranchActivity and waits for its list to show the two served branches. It checks each
 * row's fields and which optional rows are hidden. It then taps rows and inspects the started
 * intents: tel URIs for phone and mobile, a chooser wrapping a send intent for e-mail, and
 * LocationOverlayActivity with address, title and coordinates for an address.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BranchActivityTest extends PortalTestBase {

	@Test
	public void branchesShowTheirRowsAndTapsOpenDialerMailAndMap() throws Exception {
		BranchActivity a = start(BranchActivity.class, new Intent(RuntimeEnvironment.getApplication(), BranchActivity.class));
		ListView list = (ListView) a.findViewById(R.id.lv_call_list);
		// Children appear only after the branch data is loaded and laid out.
		waitFor(() -> list.getChildCount() == 2);
		View north = list.getChildAt(0), south = list.getChildAt(1);
		int[] ids = { R.id.tv_branch_name, R.id.tv_branch_tel_value, R.id.tv_branch_address, R.id.tv_branch_contact,
				R.id.tv_branch_mobile, R.id.tv_branch_email };
		// want lines up with ids index by index.
		String[] want = { "North", "010-2", "2 North St", "Wang", "138", "n@test.example" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], text(north, ids[i]));
		}
		// North has no fax, so its fax row is hidden while its other fields show.
		assertEquals(View.GONE, north.findViewById(R.id.rl_branch_fax).getVisibility());
		assertEquals("South", text(south, R.id.tv_branch_name));
		// South carries only a name and an address among these, so every one of these optional
		// rows is expected GONE.
		for (int id : new int[] { R.id.rl_branch_contactor, R.id.rl_branch_mobile, R.id.rl_branch_email, R.id.rl_branch_url,
				R.id.rl_branch_postcode, R.id.rl_branch_fax }) {
			assertEquals(View.GONE, south.findViewById(id).getVisibility());
		}

		assertEquals("tel:010-2", tap(a, north, R.id.rl_branch_tel).getDataString());
		assertEquals("tel:138", tap(a, north, R.id.rl_branch_mobile).getDataString());
		Intent mail = tap(a, north, R.id.rl_branch_email);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// The recipient travels in the wrapped send intent's EXTRA_EMAIL array, not on the chooser
		// itself.
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "n@test.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent map = tap(a, south, R.id.rl_branch_address);
		assertEquals(LocationOverlayActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("3 South St", map.getStringExtra("address"));
		assertEquals("South", map.getStringExtra("title"));
		// Coordinates are passed as strings.
		assertEquals("23.1", map.getStringExtra("latitude"));
		assertEquals("113.2", map.getStringExtra("longtitude"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity takes the oldest started intent not yet taken, so each tap is checked
	 * before the next one.
	 */
	private static Intent tap(BranchActivity a, View row, int id) {
		row.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
