/*
 * Checks two rules of LeftMenuCate. The first is the fragment tag name, which is IndexFragment for
 * the home type and otherwise changes with the number of children. The second is JSON parsing,
 * which builds children recursively and leaves the child list empty when an entry in it is not an
 * object, as the 5 here.
 */
package com.veldania.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuCateTest {

	@Test
	public void tagNameByTypeAndChildren() {
		LeftMenuCate home = new LeftMenuCate("1", "Home", LeftMenuCate.HOME, "", 1);
		home.addChild(new LeftMenuCate());
		// The home type keeps its tag even though it has a child.
		assertEquals("IndexFragment", home.getTagName());
		LeftMenuCate news = new LeftMenuCate("2", "News", LeftMenuCate.NEWS, "a", 1);
		assertEquals("LeftMenuCate10", news.getTagName());
		news.addChild(new LeftMenuCate());
		assertEquals("LeftMenuCate11", news.getTagName());
	}

	@Test
	public void parsesNestedChildrenAndDropsABrokenChildList() throws Exception {
		LeftMenuCate c = LeftMenuCate.newInstanceWithStr(new JSONObject(
				"{\"id\":\"2\",\"type\":1,\"child\":[{\"id\":\"21\",\"child\":[{\"id\":\"211\",\"src\":\"x\"}]},{\"id\":\"22\"}]}"));
		assertEquals(2, c.size());
		assertEquals("x", c.getChild(0).getChild(0).src);
		// A child without a child array parses to zero children, and an index past the end gives
		// null.
		assertEquals(0, c.getChild(1).size());
		assertNull(c.getChild(2));
		assertEquals(0, LeftMenuCate.newInstanceWithStr(new JSONObject("{\"child\":[{\"id\":\"1\"},5]}")).size());
	}
}
