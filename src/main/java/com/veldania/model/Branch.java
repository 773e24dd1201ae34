/*
 * Holds one branch office's contact details and coordinates as public strings, filled from JSON by
 * newInstanceWithStr.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 单个分支机构信息
 *
 */
public class Branch {

    public String name;				/*address名称*/
    public String linkname;			/*联系人名称*/
    public String email;			/*邮箱*/
    public String postcode;			/*邮编*/
    public String tel;				/*电话*/
    public String mobile;			/*手机*/
    public String fax;				/*传真*/
    public String address;			/*地址*/
    public String lng;				/*地址lng*/
    public String lat;				/*地址lat*/
    public String url;				/*地址网址*/
		
	/**
	 * Creates an empty Branch, hands it with the JSON object to JSONUtil.newInstanceFromJson to
	 * fill, and returns it.
	 */
	public static Branch newInstanceWithStr(JSONObject jsonObject) 
	{
		Branch info = new Branch();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
