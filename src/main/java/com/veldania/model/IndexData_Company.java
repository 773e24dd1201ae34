/*
 * Holds the company part of the index data, four public strings filled from a JSON object.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * Index数据中的公司信息
 *
 */
public class IndexData_Company {

	public String igid;				/*程序igid*/
	public String logo;				/*企业logo地址*/
	public String appName;			/*企业名称*/
	public String introduction;		/*公司简介*/
		
	/**
	 * Fills a new instance through JSONUtil.newInstanceFromJson and returns it.
	 */
	public static IndexData_Company newInstance(JSONObject jsonObject) 
	{
		IndexData_Company info = new IndexData_Company();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
