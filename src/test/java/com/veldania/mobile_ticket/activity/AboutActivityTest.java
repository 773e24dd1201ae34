/*
 * Opens AboutActivity against the served portal data. It checks that the default logo gets
 * replaced by the downloaded image, and that the version, app name and company name are shown.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AboutActivityTest extends PortalTestBase {

	private static String text(AboutActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVersionNamesAndLogo() throws Exception {
		final AboutActivity a = start(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
		final ImageView logo = (ImageView) a.findViewById(R.id.iv_icon);
		// the served img.png is 32 px wide, the layout's logo_def 48
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 32);
		assertEquals("V1.0", text(a, R.id.about_version));
		assertEquals("Test Portal", text(a, R.id.tv_appName));
		assertEquals("Test Co", text(a, R.id.tv_companyName));
	}
}
