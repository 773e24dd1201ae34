/*
 * Checks that ExpandLinearLayout adds views for an adapter's items and that a null adapter removes
 * all its children.
 */
package com.veldania.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandLinearLayoutTest {

	@Test
	public void nullAdapterClearsTheRows() {
		ExpandLinearLayout l = new ExpandLinearLayout(RuntimeEnvironment.getApplication());
		l.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		// Two adapter items give three child views here.
		assertEquals(3, l.getChildCount());
		l.setAdapter(null);
		assertEquals(0, l.getChildCount());
	}
}
