/*
 * Holds one news entry of the index data (id, tit, desc, img), filled from JSON by newInstance
 * through JSONUtil.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * Index数据中的新闻动态信息
 *
 */
public class IndexData_News {

	public String id;
	public String tit;
	public String desc;
	public String img;
		
	public static IndexData_News newInstance(JSONObject jsonObject) 
	{
		IndexData_News info = new IndexData_News();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
