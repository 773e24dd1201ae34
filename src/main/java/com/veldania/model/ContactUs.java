/*
 * Holds contact-us data as public strings in two groups, company contact details and application
 * details, and is filled from a JSON object by newInstance.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 联系我们－对应机构数据
 *
 */
public class ContactUs {

	/*===========================================================================================*/
	/*======================================公司数据============================================*/
	/*===========================================================================================*/
	public String companyName;		/*公司全称*/
	public String realName;			/*联系人或全名*/
	public String mail;				/*邮箱*/
	public String postCode;			/*邮编*/
	public String phone;			/*电话*/
	public String mobile;			/*手机*/
	public String fax;				/*传真*/
	public String linkAddress;		/*联系地址*/
	public String companyUrl;		/*公司官网*/
	public String mobileUrl;		/*移动官网*/
	public String vShangUrl;		/*V商主页*/
	public String weiXinID;
	/**
	 * Coordinates are kept as strings, not numbers, so any numeric use must parse them first.
	 */
	public String lng;				/*地址lng*/
	public String lat;				/*地址lat*/
	public String weiboUrl;		/*微博地址*/

	/*===========================================================================================*/
	/*======================================程序信息============================================*/
	/*===========================================================================================*/
	public String appName;			/*应用名称*/
	/**
	 * mail in the company group and email here are separate fields; keep them apart when editing
	 * either group.
	 */
	public String email;			/*开发者邮箱*/
	public String logo;				/*企业logo地址*/
		
	/**
	 * Creates an empty instance and lets JSONUtil.newInstanceFromJson populate it from the JSON
	 * object.
	 */
	public static ContactUs newInstance(JSONObject jsonObject) 
	{
		ContactUs info = new ContactUs();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}
}
