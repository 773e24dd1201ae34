/*
 * Measures CharTextView with a width limit and no height limit, to check that its height grows by
 * one row for each character when the width holds only one character.
 */
package com.veldania.ui;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharTextViewTest {

	static int height(CharTextView v, int width) {
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	@Test
	public void measuresBeforeAnyTextAndGivesEachCharacterARowWhenNoneFits() {
		// no chars attribute and no setChars: no rows
		CharTextView v = new CharTextView(RuntimeEnvironment.getApplication(), null);
		int none = height(v, 100);
		v.setChars("a");
		// At width 100 the single character takes one row, so the difference is one row's height.
		int row = height(v, 100) - none;
		v.setChars("abc");
		assertEquals(none + 3 * row, height(v, 1));
	}
}
