/*
 * Checks SingleImageActivity in the two modes chosen by the img_url and IS_QR extras. With IS_QR
 * the URL is drawn as a QR code, which the test decodes with ZXing to confirm it holds the same
 * URL. Without IS_QR the URL is loaded as an image from PortalServer. A missing image leaves a
 * retry panel, and an empty URL closes the screen.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.stub.PortalServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SingleImageActivityTest extends PortalTestBase {

	private static SingleImageActivity open(String url, boolean qr) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleImageActivity.class);
		i.putExtra("img_url", url);
		i.putExtra("IS_QR", qr);
		return start(SingleImageActivity.class, i);
	}

	@Test
	public void showsQrCodeAndSavesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SingleImageActivity a = open("http://m.test.example", true);
		// In QR mode the drawable is read right after start with no wait, unlike the URL mode
		// below.
		Bitmap bm = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.touchImg)).getDrawable()).getBitmap();
		// The pixels are copied into an int array so ZXing's RGBLuminanceSource and
		// HybridBinarizer can turn them into a decodable bitmap.
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
		assertEquals("http://m.test.example", text);

		a.findViewById(R.id.button_right).performClick();
		assertEquals(a.getString(R.string.image_save_succ), ShadowToast.getTextOfLatestToast());
		// Saving writes exactly one non-empty file into the public Pictures folder.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}

	@Test
	public void showsImageAtUrl() throws Exception {
		final SingleImageActivity a = open(PortalServer.IMG_URL + "img.png", false);
		waitFor(() -> a.findViewById(R.id.load_root).getVisibility() == View.GONE);
		assertEquals(32, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.touchImg)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void missingImageOffersRetry() throws Exception {
		final SingleImageActivity a = open(PortalServer.IMG_URL + "missing.png", false);
		final TextView tip = (TextView) a.findViewById(R.id.tv_load);
		final String retry = a.getString(R.string.load_retry);
		waitFor(() -> retry.equals(tip.getText().toString()));
		// Tapping the panel restarts the load: the tip shows loading at once, then falls back to
		// load_retry while the panel stays visible.
		a.findViewById(R.id.load_root).performClick();
		assertEquals(a.getString(R.string.loading), tip.getText().toString());
		waitFor(() -> retry.equals(tip.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_root).getVisibility());

		// An empty URL finishes the activity even in QR mode.
		assertTrue(open("", true).isFinishing());
	}
}
