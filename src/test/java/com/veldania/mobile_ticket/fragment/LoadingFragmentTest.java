/*
 * Checks the two states of the loading view. A bare LoadingFragment is attached to a Robolectric
 * FragmentActivity and first shows the loading text with its icon visible. After onError the same
 * text view shows the retry text and the same icon is gone.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.veldania.caomengrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {

	@Test
	public void showsLoadingThenError() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LoadingFragment f = new LoadingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// The commit is asynchronous, so executePendingTransactions runs it now and getView()
		// below is not null.
		host.getSupportFragmentManager().executePendingTransactions();
		TextView text = f.getView().findViewById(R.id.tv_load);
		View icon = f.getView().findViewById(R.id.iv_load);
		assertEquals(host.getString(R.string.loading), text.getText().toString());
		assertEquals(View.VISIBLE, icon.getVisibility());
		f.onError();
		assertEquals(host.getString(R.string.load_retry), text.getText().toString());
		assertEquals(View.GONE, icon.getVisibility());
	}
}
