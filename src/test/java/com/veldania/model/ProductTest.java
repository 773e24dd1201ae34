/*
 * Checks how Product turns its images and attrs JSON strings into Pair lists. Entries missing a
 * field are skipped, and a single img object is taken in place of an array. Empty or unparsable
 * text, or an attrs object where an array is expected, gives an empty list.
 */
package com.veldania.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	private static Product product(String images, String attrs) throws Exception {
		return Product.newInstanceWithStr(new JSONObject().put("images", images).put("attrs", attrs));
	}

	@Test
	public void imagesSkipBadEntriesAndTakeSingleObject() throws Exception {
		// The middle entry has no sourceimg, so only entries 0 and 2 remain: s1 is the first
		// pair's first value and b3 the second pair's second value.
		List<Pair> imgs = product("[{'smallimg':'s1','sourceimg':'b1'},{'smallimg':'s2'},{'smallimg':'s3','sourceimg':'b3'}]", "")
				.getInfoImgs();
		assertEquals(2, imgs.size());
		assertEquals("s1", imgs.get(0).first);
		assertEquals("b3", imgs.get(1).second);

		imgs = product("{'img':{'smallimg':'s','sourceimg':'b'}}", "").getInfoImgs();
		assertEquals(1, imgs.size());
		assertEquals("b", imgs.get(0).second);

		assertEquals(0, product("", "").getInfoImgs().size());
		assertEquals(0, product("not json", "").getInfoImgs().size());
	}

	@Test
	public void attrsSkipBadEntries() throws Exception {
		List<Pair> attrs = product("", "[{'name':'Size','value':'1 cm'},{'name':'Colour'},{'name':'Weight','value':'2 kg'}]")
				.getInfoAttrs();
		assertEquals(2, attrs.size());
		assertEquals("Size", attrs.get(0).first);
		assertEquals("2 kg", attrs.get(1).second);
		assertEquals(0, product("", "{'name':'Size'}").getInfoAttrs().size());
	}
}
