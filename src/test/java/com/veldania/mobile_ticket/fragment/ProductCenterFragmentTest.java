package com.veldania.mobile_ticket.fragment;

import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.home;
import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.shown;
import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.tap;
import static com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest.rows;
import static com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;

import org.junit.Test;

public class ProductCenterFragmentTest extends PortalTestBase {

	@Test
	public void productsPageByCidAndOpenDetail() throws Exception {
		IndexActivity a = home();
		tap(a, 2, -1);
		tap(a, 2, 0); // Products > Toys, cid 1
		ProductCenterFragment f = (ProductCenterFragment) shown(a, "LeftMenuCate20");
		PullToRefreshListView ptr = f.getPullToRefreshListView();
		ListView list = ptr.getRefreshableView();
		View footer = list.findViewById(R.id.load_more_parent);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(Mode.BOTH, ptr.getMode());

		f.onPullUpToRefresh(ptr);
		waitFor(() -> rows(list) == 11);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, ptr.getMode());
		f.onPullDownToRefresh(ptr);
		waitFor(() -> rows(list) == 10);
		assertEquals(Mode.BOTH, ptr.getMode());

		Intent i = tapRow(a, list, 10 - 1);
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("310", i.getStringExtra("id"));

		tap(a, 2, 1); // Products > Books, cid 2, in the open list
		TextView tip = (TextView) f.getView().findViewById(R.id.tv_load);
		waitFor(() -> a.getString(R.string.no_products).equals(tip.getText().toString()));
		assertEquals(0, rows(list));
		assertEquals(View.GONE, footer.getVisibility());
	}
}
