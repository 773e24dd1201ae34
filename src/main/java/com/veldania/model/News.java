/*
 * Holds one news item as public strings filled from JSON by newInstance; the constants name JSON
 * keys.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 单个新闻
 *
 */
public class News {

	/**
	 * TIT, DESC, IURL, CTIME and TEXT match field names below; ID and KW have no matching field.
	 */
	public static final String ID = "id";
	public static final String TIT = "tit";
	public static final String KW = "kw";
	public static final String TEXT = "text";
	public static final String CTIME = "ctime";
	public static final String IURL = "iurl";
	public static final String DESC = "desc";

	public String tit;				/*数据title*/
	public String desc;				/*数据摘要说明*/
	public String iurl;				/*数据封面图片url*/
	public String ctime;			/*创建时间*/
	public String text;				/*新闻详细content*/
	
	public static News newInstance(JSONObject jsonObject) 
	{
		News info = new News();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
