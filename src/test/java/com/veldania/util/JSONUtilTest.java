/*
 * Checks how JSONUtil.newInstanceFromJson fills an existing LeftMenuCate: values convert between
 * String and int fields, and absent or unconvertible values leave the field's earlier value.
 */
package com.veldania.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldania.model.LeftMenuCate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	@Test
	public void fillsPublicStringAndIntFieldsAndKeepsTheRest() throws Exception {
		LeftMenuCate c = new LeftMenuCate("0", "old", 0, "keep", 3);
		// The number 7 must arrive as the String "7", and the string "2" as the int 2.
		JSONUtil.newInstanceFromJson(new JSONObject("{\"id\":7,\"name\":\"News\",\"type\":\"2\",\"isdef\":\"x\",\"children\":[{}]}"), c);
		assertEquals("7", c.id);
		assertEquals("News", c.name);
		assertEquals(2, c.type);
		assertEquals("keep", c.src); // missing key
		assertEquals(3, c.isdef); // not a number
		assertNull(c.children); // neither String nor int
	}
}
