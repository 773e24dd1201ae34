/*
 * Checks UrlConfig.buildUrl. It appends each entry as key=value& in the map's iteration order and
 * closes with 1=1, and an empty map gives the base URL plus 1=1.
 */
package com.veldania.config;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

	@Test
	public void buildUrlAppendsEachParameterAndClosesWithOneIsOne() {
		// LinkedHashMap keeps insertion order, so src comes before p in the expected string.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("src", "a");
		params.put("p", "2");
		assertEquals("http://www.portal.example/space/interface/searchInfosByKw.php?cn=10&kw=demo&src=a&p=2&1=1",
				UrlConfig.buildUrl(UrlConfig.INFOS_URL, params));
		assertEquals(UrlConfig.PRODUCTS_URL + "1=1", UrlConfig.buildUrl(UrlConfig.PRODUCTS_URL, new HashMap<String, String>()));
	}
}
