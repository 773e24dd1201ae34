/*
 * Checks ProductDetailActivity's product screen: the title, the description HTML, the attribute
 * rows and an image pager that wraps around at both ends. open starts the activity and returns
 * once the loading panel is gone or shows news_delete, so it also returns for unknown ids;
 * ProductsImagesActivityTest reuses it and page. The pager adapter holds two more pages than there
 * are images, and the dot row marks the current real image. The tests move the pager, read the
 * marked dot with curDot and tap pages to check the gallery intent.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductDetailActivityTest extends PortalTestBase {

	static ProductDetailActivity open(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		i.putExtra("id", id);
		final ProductDetailActivity a = start(ProductDetailActivity.class, i);
		waitFor(() -> a.findViewById(R.id.load_root).getVisibility() == View.GONE
				|| a.getString(R.string.news_delete).equals(text(a.findViewById(R.id.tv_load))));
		return a;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * position is an adapter position with the padding pages counted, so the first real image is
	 * page 1.
	 */
	static View page(ProductDetailActivity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.prod_imgs);
		return ((ProductDetailActivity.ImgsAdapter) pager.getAdapter()).views.get(position).findViewById(R.id.splash_img);
	}

	private static int curDot(ProductDetailActivity a) {
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.point_linear);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Dots are told apart only by the drawable resource their background came from; -1
			// means no dot is marked current.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void showsProductAndOpensGallery() throws Exception {
		final ProductDetailActivity a = open("301");
		waitFor(() -> ((ImageView) page(a, 1)).getDrawable() != null);
		assertEquals("Prod 1", text(a.findViewById(R.id.pd_title)));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.web_desc)).getLastLoadDataWithBaseURL().data
				.contains("<p>Desc 1</p>"));
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.prod_infos);
		assertEquals(1, rows.getChildCount());
		assertEquals("Size", text(rows.getChildAt(0).findViewById(R.id.tv_product_des)));
		assertEquals("1 cm", text(rows.getChildAt(0).findViewById(R.id.tv_product_value)));

		ViewPager pager = (ViewPager) a.findViewById(R.id.prod_imgs);
		// Two images give four pages, with wrap-around copies at positions 0 and 3. The pager
		// starts on position 1, the first real image, whose dot is 0.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.point_linear)).getChildCount());
		assertEquals(0, curDot(a));

		pager.setCurrentItem(2);
		assertEquals(1, curDot(a));
		// Tapping page 2 opens the gallery at image index 1, the page less one. The image list is
		// passed as JSON that carries the product id under infoid.
		page(a, 2).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductsImagesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(ProductsImagesActivity.CURRENT_POSITION, -1));
		assertEquals("301", new JSONObject(next.getStringExtra(ProductsImagesActivity.IMG_URLS)).getString("infoid"));
	}

	@Test
	public void pagerLoopsAtBothEnds() throws Exception {
		ProductDetailActivity a = open("301");
		ViewPager pager = (ViewPager) a.findViewById(R.id.prod_imgs);
		// Jumping to the trailing copy marks dot 0 at once, and after 100 ms of looper time the
		// pager sits on position 1. The leading copy likewise lands on position 2.
		pager.setCurrentItem(3, false);
		assertEquals(0, curDot(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		assertEquals(1, curDot(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, pager.getCurrentItem());
		// Page 0 is the copy of the last image, so its tap reports image index 1, not page minus
		// one.
		page(a, 0).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(ProductsImagesActivity.CURRENT_POSITION, -1));
	}

	@Test
	public void unknownProductShowsDeleted() throws Exception {
		ProductDetailActivity a = open("999");
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_root).getVisibility());
		assertEquals(a.getString(R.string.news_delete), text(a.findViewById(R.id.tv_load)));
	}
}
