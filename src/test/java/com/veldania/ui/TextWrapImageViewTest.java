/*
 * Tests TextWrapImageView's text layout and its image download. measure applies AT_MOST specs and
 * reads the private mTextLines list that the measure pass fills. The download test serves a
 * response shorter than its declared length. It checks that ImageLoadTask returns null and leaves
 * no cache file for the URL.
 */
package com.veldania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.androidquery.util.AQUtility;
import com.sun.net.httpserver.HttpServer;
import com.veldania.PortalTestBase;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWrapImageViewTest extends PortalTestBase {

	final TextWrapImageView view = new TextWrapImageView(RuntimeEnvironment.getApplication());

	List<TextWrapImageView.TextLine> measure(int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		return ReflectionHelpers.getField(view, "mTextLines");
	}

	@Test
	public void measureFitsTheTextEllipsizesANarrowRowAndDropsClearedText() {
		view.setText("Hello");
		measure(1000, 1000);
		Paint paint = new Paint();
		// A paint at text size 10 gives the width that "Hello" needs at that size.
		paint.setTextSize(10);
		assertTrue(view.getMeasuredWidth() >= paint.measureText("Hello"));
		// one character a row, room for one row
		List<TextWrapImageView.TextLine> rows = measure(10, 10);
		// In a 10 by 10 box only one row fits, so that row is shown as an ellipsis.
		assertEquals(1, rows.size());
		assertEquals("...", rows.get(0).text);
		view.setText("");
		assertEquals(0, measure(1000, 1000).size());
	}

	@Test
	public void cutDownloadLeavesNoCacheFile() throws Exception {
		// announces 100 bytes, sends 10
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write(new byte[10]);
			ex.getResponseBody().flush();
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
		File cache = AQUtility.getCacheFile(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), url);
		// get() blocks until the task ends, and the short body makes it end with null.
		assertNull(view.new ImageLoadTask().execute(url).get());
		server.stop(0);
		assertFalse(cache.exists());
	}
}
