/*
 * Holds one entry of the product center list as public strings, filled from a JSON object by
 * newInstanceWithStr through JSONUtil.newInstanceFromJson.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 产品中心列表中的单个内容
 *
 */
public class ProductCenter {

	public String title;		/*产品title*/
	public String intro;		/*产品摘要*/
	public String infotype;		/*8*/
	public String infoid;		/*数据id（后续请求详细产品信息用）*/
	public String imageurl;		/*产品封面*/
		
	public static ProductCenter newInstanceWithStr(JSONObject jsonObject) 
	{
		ProductCenter info = new ProductCenter();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
