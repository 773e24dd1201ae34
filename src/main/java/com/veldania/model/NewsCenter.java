/*
 * Holds one entry of the news center list, an id, title, summary and image URL, filled from JSON
 * through JSONUtil.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 新闻中心列表中的单个内容
 *
 */
public class NewsCenter {

	public String id;	/*新闻ID*/
	public String tit;	/*title*/
	public String desc;	/*新闻摘要*/
	public String iurl;	/*Imageurl*/
	
	public static NewsCenter newInstance(JSONObject jsonObject) 
	{
		NewsCenter info = new NewsCenter();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
