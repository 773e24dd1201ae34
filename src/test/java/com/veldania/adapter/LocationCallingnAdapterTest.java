/*
 * Checks that LocationCallingnAdapter in CALL mode clears a recycled row, so that no field of the
 * earlier branch is left on it.
 */
package com.veldania.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.caomengrong.R;
import com.veldania.model.Branch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCallingnAdapterTest {

	@Test
	public void branchWithoutPhoneLeavesNoEarlierBranchOnARecycledRow() {
		Application app = RuntimeEnvironment.getApplication();
		LocationCallingnAdapter adapter = new LocationCallingnAdapter(app, LocationCallingnAdapter.CALL);
		Branch north = new Branch();
		north.name = "North";
		north.tel = "010-2";
		Branch south = new Branch();
		south.name = "South";
		adapter.setDatas(Arrays.asList(north, south));
		ListView list = new ListView(app);
		// getView(0) builds North's row, which is then reused as the convertView for South at
		// position 1.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		// South has a name but no tel, and in CALL mode both fields are expected to come out
		// empty.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_company_tel)).getText().toString());
	}
}
