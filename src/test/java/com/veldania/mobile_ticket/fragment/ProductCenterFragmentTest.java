/*
 * Runs the product list through the same checks as the news list, with the news test's helpers.
 * Toys (cid 1) pages from 10 to 11 rows, and a row tap opens product detail with that row's id.
 * Switching to Books (cid 2) in the same fragment empties it and ignores a late page for cid 1.
 */
package com.veldania.mobile_ticket.fragment;

import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.home;
import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.shown;
import static com.veldania.mobile_ticket.fragment.MenuListFragmentTest.tap;
import static com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest.assertPages;
import static com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest.lateReply;
import static com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest.rows;
import static com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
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
		// 11 rows means the pull up adds a single row on the last page.
		ListView list = assertPages(f, f.getPullToRefreshListView(), 11);
		View footer = list.findViewById(R.id.load_more_parent);

		// After the pull down the list holds 10 rows again, so 10 - 1 is the last of them, whose
		// id is 310.
		Intent i = tapRow(a, list, 10 - 1);
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("310", i.getStringExtra("id"));

		tap(a, 2, 1); // Products > Books, cid 2, in the open list
		TextView tip = (TextView) f.getView().findViewById(R.id.tv_load);
		waitFor(() -> a.getString(R.string.no_products).equals(tip.getText().toString()));
		assertEquals(0, rows(list));
		assertEquals(View.GONE, footer.getVisibility());
		lateReply(f, UrlConfig.PRODUCTS_URL, "pnum", "1", "cid", "1"); // the earlier cid's page is dropped
		assertEquals(0, rows(list));
	}
}
