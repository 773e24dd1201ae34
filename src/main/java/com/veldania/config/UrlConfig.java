/*
 * Holds the server endpoints and HTML page templates, and joins query parameters onto a base URL.
 * KW and IGID are read from string resources through the application singleton while the class
 * initializes. Because they are not constants, every URL built from them is computed at that same
 * moment, in declaration order. The class must therefore not be loaded before the application
 * object exists, or getInstance returns null.
 */
package com.veldania.config;

import com.veldania.caomengrong.R;
import com.veldania.mobile_ticket.TickerApplication;

import java.util.Map;

public class UrlConfig {
	public final static String HTTP = "http://www.portal.example";
	public static String KW = TickerApplication.getInstance().getResources().getString(R.string.KW);
	public static String IGID  = TickerApplication.getInstance().getResources().getString(R.string.IGID);

	/**
	 * Page template whose %title%, %time% and %text% placeholders sit in the heading, the date
	 * line and the body paragraph.
	 */
	public static final String NEWS_DETAIL = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width,inital-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no;\" /><style>body{background:#fff;width:100%;overflow-x:hidden;font-size:14px;margin: 0;padding: 0;} .layout{left:0;overflow:hidden;position:relative;top:0;width:100%;z-index:10;background:#E0DFD7;}.lay-main{margin:0 auto;padding:0;background:#e0dfd7;}section{display: block;margin: 0;padding: 0;}.pageNews{padding-top: 0px;}.lay-c{ background:#fff;}.Detail{padding:1em 20px;word-break: break-all;word-wrap: break-word;}.Detail p{padding: 0;margin:10px auto;line-height:1em;font-size:14px; line-height:1.5em;color:#636363;}.Detail h2{font-size:22px;text-align:left;margin: 0;padding: 0;}.Detail .time{color:#999;font-size:12px;}.Detailbox{overflow:hidden;zoom:1;}img{max-width: 100%; border: medium none;}</style></head><body><div id=\"warp\" class=\"layout\"><div class=\"lay-main pageNews\"><section><div class=\"lay-c\"><div class=\"Detail\"><h2>%title%</h2><div class=\"time\">%time%</div><div class=\"Detailbox\"><p>%text%</p></div></div></div></section></div></body></html>";

	/**
	 * Template whose %content% placeholder is wrapped in a Detail block that breaks long words and
	 * limits images to the page width.
	 */
	public static final String PRODUCTS_DESC = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width,inital-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no;\" /><style>.Detail{word-break: break-all;word-wrap: break-word;}img{max-width: 100%; border: medium none;}</style></head><body><div class=\"Detail\">%content%</div></body></html>";

	public static final String CATEGORY_URL = HTTP
			+ "/space/interface/ydcp_getSections.php" + "?kw=" + KW;

	public static final int PAGE_SIZE = 10;
	
	public static final String CATEGORY_PROD_URL = HTTP
			+ "/np/mobile?t=catelist" + "&key=" + KW;

	public static final String INDEX_URL = HTTP
			+ "/space/interface/ydcp_homepagedata.php" + "?t=android"
			+ "&kw=" + KW;

	/**
	 * Ends with & so that buildUrl can append parameters directly; the page size of 10 is fixed
	 * into the cn value.
	 */
	public static final String INFOS_URL = HTTP
			+ "/space/interface/searchInfosByKw.php" + "?cn=" + PAGE_SIZE
			+ "&kw=" + KW + "&";

	/**
	 * Ends with id= so an item id is concatenated directly; PRODUCT_INFO_URL follows the same
	 * rule.
	 */
	public static final String INFO_URL = HTTP
			+ "/space/interface/getInfoById.php?" + "kw=" + KW + "&ver=2&id=";

	public static final String PRODUCTS_URL = HTTP
			+ "/np/mobile?t=list&app=s&ig=" + IGID + "&key=" + KW
			+ "&psize=10&";

	public static final String PRODUCT_INFO_URL = HTTP
			+ "/np/mobile?t=detail&app=s&fmt=json&id=";
	
	public static final String CONTACTME_URL = "http://uid.portal.example/soaweb/handler.aspx?apikey=YOUR_API_KEY&method=people.get&type=m&userid="
			+ IGID;
	
	public static final String BRANCH_URL = HTTP
			+ "/space/interface/ydcp_getBranch.php?" + "kw=" + KW;
	// gettel
	public static final String BRANCH_URL_TEL = HTTP
			+ "/space/interface/ydcp_getBranch.php?" + "gettel=1&kw=" + KW;

	public static final String BRANCH_URL_ADD = HTTP
			+ "/space/interface/ydcp_getBranch.php?" + "getaddr=1&kw=" + KW;

	public static final String BRANCH_URL_COUNT = HTTP
			+ "/space/interface/ydcp_getBranch.php?" + "getscnt=1&kw=" + KW;
	
	/**
	 * Appends key=value& for each entry in the map's iteration order and then 1=1, which absorbs
	 * the last &. For example, a base ending in & with the single entry p=2 gives base +
	 * "p=2&1=1", and an empty map gives base + "1=1". Keys and values are appended as given.
	 */
	public static String buildUrl(String basicurl, Map<String, String> map) {
		StringBuilder builder = new StringBuilder(basicurl);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.append(entry.getKey());
			builder.append("=");
			builder.append(entry.getValue());
			builder.append("&");
		}
		builder.append("1=1");
		return builder.toString();
	}
}
