package com.veldania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.veldania.PortalTestBase;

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
		paint.setTextSize(10);
		assertTrue(view.getMeasuredWidth() >= paint.measureText("Hello"));
		// one character a row, room for one row
		List<TextWrapImageView.TextLine> rows = measure(10, 10);
		assertEquals(1, rows.size());
		assertEquals("...", rows.get(0).text);
		view.setText("");
		assertEquals(0, measure(1000, 1000).size());
	}
}
