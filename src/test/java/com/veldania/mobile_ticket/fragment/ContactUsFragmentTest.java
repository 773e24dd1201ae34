/*
 * Opens the contact page from the home menu and checks ContactUsFragment's screen. It covers the
 * text rows filled from the contact data, the hidden fax row, the branch row shown once a count
 * arrives, and a QR code that ZXing decodes back to the site URL. It then checks the intent each
 * tap starts. A last step feeds the fragment's load callback a count file with an empty ttl, which
 * hides the branch row again. text reads a TextView by id, and tap clicks a view and returns the
 * intent it started.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.BranchActivity;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.LocationOverlayActivity;
import com.veldania.mobile_ticket.activity.SingleImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ContactUsFragmentTest extends PortalTestBase {

	@Test
	public void contactShowsRowsQrAndBranchAndTapsOpenScreens() throws Exception {
		IndexActivity home = start(IndexActivity.class, new Intent());
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.list_menu);
		home.findViewById(R.id.tv_menu).performClick();
		// The menu needs its four groups and more than three child views on screen before group 3
		// can be clicked through its view.
		waitFor(() -> menu.getExpandableListAdapter().getGroupCount() == 4 && menu.getChildCount() > 3);
		// group 3 is "Contact", type 3
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		waitFor(() -> "Test Co".equals(text(home, R.id.tv_contact_company)));
		// ids and want are parallel arrays: the title first, then each contact field in the same
		// order.
		int[] ids = { R.id.tv_title, R.id.tv_contact_address, R.id.tv_contact_tel, R.id.tv_contact_mobile,
				R.id.tv_contact_email, R.id.tv_contact_contacts, R.id.tv_contact_postcode };
		String[] want = { "Contact", "1 Test Road", "010-1", "139", "co@test.example", "Zhang", "100000" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], text(home, ids[i]));
		}
		// The fax row stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.rl_fax).getVisibility());
		// The branch row is waited for on its own, after the text rows are checked.
		waitFor(() -> home.findViewById(R.id.rl_branch).getVisibility() == View.VISIBLE);

		ImageView qr = (ImageView) home.findViewById(R.id.iv_two_dimension_code);
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// The QR bitmap's pixels go through ZXing's luminance source and binarizer before the
		// reader decodes them.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
		assertEquals("http://m.test.example", new QRCodeReader().decode(bin).getText());

		Intent map = tap(home, R.id.rl_address);
		assertEquals(LocationOverlayActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1 Test Road", map.getStringExtra("address"));
		assertEquals("Test Co", map.getStringExtra("title"));
		assertEquals("39.9", map.getStringExtra("latitude"));
		// The map intent carries the address, company name and coordinates as strings, and the
		// longitude is read under the key longtitude.
		assertEquals("116.4", map.getStringExtra("longtitude"));
		assertEquals("tel:010-1", tap(home, R.id.rl_tel).getDataString());
		assertEquals("tel:139", tap(home, R.id.rl_mobile).getDataString());
		Intent mail = tap(home, R.id.rl_email);
		// Email goes through a chooser whose wrapped send intent lists the one address.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "co@test.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(BranchActivity.class.getName(), tap(home, R.id.rl_branch).getComponent().getClassName());
		Intent qrIntent = tap(home, R.id.iv_two_dimension_code);
		assertEquals(SingleImageActivity.class.getName(), qrIntent.getComponent().getClassName());
		assertEquals("http://m.test.example", qrIntent.getStringExtra("img_url"));
		// Tapping the QR image opens SingleImageActivity in QR mode with the URL, the same extras
		// SingleImageActivityTest uses to draw a code.
		assertTrue(qrIntent.getBooleanExtra("IS_QR", false));

		// a count that is no number hides the branch row
		ContactUsFragment f = (ContactUsFragment) home.getSupportFragmentManager().findFragmentByTag("LeftMenuCate30");
		File bad = File.createTempFile("count", ".json");
		Files.write(bad.toPath(), "{\"ttl\":\"\"}".getBytes());
		f.onloadOrHistoryDataCallback(UrlConfig.BRANCH_URL_COUNT, bad, new AjaxStatus(200, "OK"));
		assertEquals(View.GONE, home.findViewById(R.id.rl_branch).getVisibility());
	}

	private static String text(IndexActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent tap(IndexActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
