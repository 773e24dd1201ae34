/*
 * Opens ProductsImagesActivity the way a tap in the product pager does and checks the right-hand
 * save button. That button writes the shown image to the public Pictures folder and reports the
 * outcome by toast. openSecond replays the tap from ProductDetailActivityTest and starts the
 * captured intent, and pictures lists that folder to count what was saved. Storage state is set
 * through ShadowEnvironment at the start of each test.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.truba.touchgallery.TouchView.GalleryViewPager;

public class ProductsImagesActivityTest extends PortalTestBase {

	/** The gallery as a tap on the product's second image opens it. */
	private static ProductsImagesActivity openSecond() throws Exception {
		ProductDetailActivity detail = ProductDetailActivityTest.open("301");
		((ViewPager) detail.findViewById(R.id.prod_imgs)).setCurrentItem(2);
		ProductDetailActivityTest.page(detail, 2).performClick();
		return start(ProductsImagesActivity.class, shadowOf(detail).getNextStartedActivity());
	}

	private static File[] pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
	}

	@Test
	public void showsTappedImageAndSavesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProductsImagesActivity a = openSecond();
		final GalleryViewPager pager = (GalleryViewPager) a.findViewById(R.id.pager_imgs);
		// The gallery has one page per image, without the detail pager's padding copies, and opens
		// on the tapped image at index 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A save with no drawable fails (see the next test), so the test waits for the current
		// view's image before tapping.
		waitFor(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);

		a.findViewById(R.id.button_right).performClick();
		assertEquals(a.getString(R.string.image_save_succ), ShadowToast.getTextOfLatestToast());
		File[] saved = pictures();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
	}

	@Test
	public void saveFailsWithoutImageOrStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProductsImagesActivity a = openSecond();
		GalleryViewPager pager = (GalleryViewPager) a.findViewById(R.id.pager_imgs);
		// With the drawable cleared the save reports image_save_fail. With storage then removed it
		// reports no_sdcard, and neither click leaves a file behind.
		pager.mCurrentView.setImageDrawable(null);
		a.findViewById(R.id.button_right).performClick();
		assertEquals(a.getString(R.string.image_save_fail), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.button_right).performClick();
		assertEquals(a.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pictures().length);
	}
}
