/*
 * Starts IndexActivity against the served portal data and checks the home screen. This covers the
 * title, the company intro and its image, four product rows and four news rows separated by
 * dividers, the looping slider and its page points, and the intents that tapping a slider page, a
 * product and a news item start. Time is driven by idling Robolectric's main looper, and the
 * custom views are read by reflection.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.ui.help.ViewHolder;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class IndexActivityTest extends PortalTestBase {

	@Test
	public void homeShowsIndexDataAndOpensDetails() throws Exception {
		final IndexActivity a = start(IndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		final TextView title = (TextView) a.findViewById(R.id.tv_title);
		final View company = a.findViewById(R.id.tv_companySynopsis);
		// The wait covers both the index answer and the company image download; 32 px is the
		// served image's width.
		waitFor(() -> "Test Portal".equals(title.getText().toString())
				&& ((Bitmap) ReflectionHelpers.getField(company, "mBitmap")).getWidth() == 32);
		assertEquals("Test company intro ", ReflectionHelpers.getField(company, "mText"));

		ViewGroup prods = (ViewGroup) a.findViewById(R.id.lv_dynamicProducts);
		ViewGroup news = (ViewGroup) a.findViewById(R.id.lv_dynamicNews);
		assertEquals(7, prods.getChildCount()); // 4 rows and 3 dividers
		assertEquals(7, news.getChildCount());
		// Rows sit at even child indexes and dividers at odd ones, so child 0 is the first product
		// and child 6 is the fourth news row.
		assertEquals("Prod 1", text(((ViewHolder) prods.getChildAt(0).getTag()).tv_title));
		assertEquals("News 4", text(((ViewHolder) news.getChildAt(6).getTag()).tv_title));

		// two sliders loop as [302, 301, 302, 301], starting on 301, and flip every 3 s
		ViewPager pager = (ViewPager) a.findViewById(R.id.index_flipper);
		ViewGroup points = (ViewGroup) a.findViewById(R.id.index_point_linear);
		assertEquals(4, pager.getAdapter().getCount());
		// Item 1 holds 301, the first slider, so point 0 is current.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, current(points));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// One flip moves the pager to item 2, which holds 302, and point 1 becomes current.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(1, current(points));
		// Robolectric draws no frames: two drawn frames after the scroll time end the smooth scroll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		a.getWindow().getDecorView().draw(frame);
		a.getWindow().getDecorView().draw(frame);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		// The next flip leaves the pager on item 1, which shows 301 again, so point 0 is current
		// once more.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, current(points));

		for (int i = 0; i < pager.getChildCount(); i++) {
			// Slider pages carry their product id as their tag, and the first child tagged 301 is
			// clicked.
			if ("301".equals(pager.getChildAt(i).getTag())) {
				pager.getChildAt(i).performClick();
				break;
			}
		}
		assertDetail(a, ProductDetailActivity.class, "301");
		// Child 2 is the second product row, because child 1 is a divider.
		prods.getChildAt(2).performClick();
		assertDetail(a, ProductDetailActivity.class, "302");
		news.getChildAt(0).performClick();
		Intent i = assertDetail(a, NewsDetailActivity.class, "101");
		// News detail intents also carry exp, which is expected here as 10000.
		assertEquals("10000", i.getStringExtra("exp"));
	}

	/**
	 * Takes the next started intent and checks its target class and id extra.
	 */
	private static Intent assertDetail(IndexActivity a, Class<?> clz, String id) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(clz.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
		return i;
	}

	/** The first point drawn as current. */
	private static int current(ViewGroup points) {
		int i = 0;
		// With no point current, getChildAt returns null past the last point and this line throws.
		while (shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId() != R.drawable.feature_point_cur) {
			i++;
		}
		return i;
	}

	/**
	 * CharTextView keeps its text in textToShow, which is read by reflection.
	 */
	static String text(View charTextView) {
		return ReflectionHelpers.getField(charTextView, "textToShow");
	}
}
