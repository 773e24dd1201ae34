/*
 * Drives NewsDetailActivity through intents that carry a news id and checks what it renders: the
 * HTML handed to its WebView, the header image and the loading panel. open builds the intent and
 * starts the screen. page reads back the last loadDataWithBaseURL call that Robolectric's
 * ShadowWebView recorded, which is null while nothing has been loaded.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class NewsDetailActivityTest extends PortalTestBase {

	private static NewsDetailActivity open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		i.putExtra("id", id);
		// Every intent carries exp "10000" next to the id, and no test varies it.
		i.putExtra("exp", "10000");
		return start(NewsDetailActivity.class, i);
	}

	private static ShadowWebView.LoadDataWithBaseURL page(NewsDetailActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.news_webview_text)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void showsNewsWithImage() throws Exception {
		final NewsDetailActivity a = open("101");
		final ImageView img = (ImageView) a.findViewById(R.id.news_img);
		// The condition needs the page and the image drawable together, so the assertions never
		// see one without the other.
		waitFor(() -> page(a) != null && img.getDrawable() != null);
		String html = page(a).data;
		assertTrue(html.contains("<h2>News 1</h2>"));
		assertTrue(html.contains("2013-05-02"));
		assertTrue(html.contains("<p>Text 1</p>"));
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.load_root).getVisibility());
	}

	@Test
	public void noImageDeletedAndNoId() throws Exception {
		final NewsDetailActivity plain = open("102");
		waitFor(() -> page(plain) != null);
		assertTrue(page(plain).data.contains("Text 2"));
		assertEquals(View.GONE, plain.findViewById(R.id.news_img).getVisibility());

		// Id 999 matches no news. The tip switches to news_delete, nothing reaches the WebView and
		// the loading panel stays visible.
		final NewsDetailActivity gone = open("999");
		final TextView tip = (TextView) gone.findViewById(R.id.tv_load);
		waitFor(() -> gone.getString(R.string.news_delete).equals(tip.getText().toString()));
		assertNull(page(gone));
		assertEquals(View.VISIBLE, gone.findViewById(R.id.load_root).getVisibility());

		// A null id makes the activity finish during start.
		assertTrue(open(null).isFinishing());
	}
}
