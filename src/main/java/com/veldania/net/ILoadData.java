package com.veldania.net;

import com.androidquery.callback.AjaxStatus;

import java.io.File;

/**
 * 数据加载回调闭包，主要方便于自动网络状态判断时候进行数据刷新 - 定义数据处理回调接口
 * 
 */
public interface ILoadData {

	/**
	 * Name of the callback method below, as a string; it must change together with that method.
	 */
	public static final String CALLBACK = "onloadOrHistoryDataCallback";

	/**
	 * 根据网络状态判断是否需要刷新或者直接使用历史数据
	 */
	public void loadOrHistoryData();

	/**
	 * 数据回调接口
	 * 
	 * @param url
	 * @param object
	 * @param status
	 *            返回状态： 无缓存且无网络时，status 100；直接使用缓存数据时，status 200；
	 *            发起网络请求时为请求返回的状态。
	 */
	public void onloadOrHistoryDataCallback(String url, File object,
			AjaxStatus status);

}
