/*
 * Checks that StringUtil.subStr keeps at most 2n width units, with narrow characters counting one
 * and wide ones two, and turns null into an empty string.
 */
package com.veldania.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void subStrCutsByWidthWhereWideCharsCountTwice() {
		assertEquals("", StringUtil.subStr(null, 3));
		assertEquals("abc", StringUtil.subStr("abc", 3));
		assertEquals("abcd", StringUtil.subStr("abcdef", 2));
		assertEquals("ab中", StringUtil.subStr("ab中文", 2));
		// A width of 2 fits "a" (1) but not "a" plus 中 (3).
		assertEquals("a", StringUtil.subStr("a中文", 1));
	}
}
