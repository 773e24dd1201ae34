/*
 * Decides whether to serve a file cached by AQuery for a URL or fetch the URL again, based on
 * connectivity, the cached file's age and a force flag. The cache file is located from the URL
 * through AQUtility, and it counts as expired once its last-modified time is more than
 * DEFAULT_CACHE_TIME (two hours) old. loadOrHistoryData hands ILoadData exactly one result per
 * call. That result comes asynchronously from an AQuery callback when a request is made, or
 * synchronously with a synthetic AjaxStatus when the cached file is used or nothing can be loaded.
 */
package com.veldania.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.veldania.mobile_ticket.TickerApplication;

import java.io.File;

/**
 * AQuery工具类,用于处理缓存
 * 
 */
public class AQueryHelper {

	// 缓存默认过期时间为2小时
	public static final long DEFAULT_CACHE_TIME = 7200000L;

	/**
	 * 网络是否可用(AQuery 的 AQUtility 没有这个方法)
	 */
	public static boolean isNetworkAvailable() {
		// The application instance supplies the context; getActiveNetworkInfo returns null when no
		// network is active, hence the null check.
		ConnectivityManager cm = (ConnectivityManager) TickerApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 判断文件缓存是否过期
	 * 
	 * @param url
	 * @return 缓存文件不存或者过期返回true
	 */
	public static boolean isCacheExpire(String url) {
		File cacheDir = AQUtility.getCacheDir(TickerApplication.getInstance());
		// Age is measured from lastModified, so a file written 7,300,000 ms ago exceeds 7,200,000
		// and counts as expired.
		File cacheFile = AQUtility.getCacheFile(cacheDir, url);
		boolean isExists = cacheFile.exists();
		// 缓存不存在或已过期时返回true
		return !isExists
				|| System.currentTimeMillis() - cacheFile.lastModified() > DEFAULT_CACHE_TIME;

	}

	/**
	 * 检测网络状态--加载缓存或者历史数据
	 * 
	 * @param aquery
	 * @param url
	 *            请求地址
	 * @param handler
	 *            处理闭包
	 * @param forceRefresh
	 *            是否强制刷新
	 */
	public static void loadOrHistoryData(final AQuery aquery, String url,
			final ILoadData handler, boolean forceRefresh) {

		File cacheDir = AQUtility.getCacheDir(TickerApplication.getInstance());
		final File cacheFile = AQUtility.getCacheFile(cacheDir, url);
		boolean isExists = cacheFile.exists();
		// Connectivity is read once here and drives every branch below.
		boolean isNetable = isNetworkAvailable();
		if (!isExists) {
			// When offline with no cache, the handler still receives cacheFile, which does not
			// exist, so it must look at the status before reading the file.
			if (isNetable) {
				// refresh(true) makes AQuery go to the network instead of its cache, and
				// fileCache(true) stores the response as the cache file that later calls will
				// find.
				aquery.ajax(url, null, File.class, new AjaxCallback<File>(){
    				
    				 @Override 
    				 public void callback(String url, File object, AjaxStatus status) 
    				 { 
    					 handler.onloadOrHistoryDataCallback(url, object, status); 
    				 }
    				 
    			 }.refresh(true).fileCache(true));
			} else {
				// status 100
				handler.onloadOrHistoryDataCallback(url, cacheFile, new AjaxStatus(100, null));
			}
		} else {
			// Same expiry rule as isCacheExpire: DEFAULT_CACHE_TIME after the file was written.
			boolean isExpired = System.currentTimeMillis() - cacheFile
					.lastModified() > DEFAULT_CACHE_TIME;
			// When offline, a cached file is served even if it is expired.
			if (isNetable) {
				// forceRefresh only has an effect when a cache file exists and the network is up.
				if (isExpired || forceRefresh) {
					aquery.ajax(url, null, File.class, new AjaxCallback<File>(){
        				
        				 @Override 
        				 public void callback(String url, File object, AjaxStatus status) 
        				 { 
        					 handler.onloadOrHistoryDataCallback(url, object, status); 
        				 }
        				 
        			 }.refresh(true).fileCache(true));
				} else {
					// status 200
					handler.onloadOrHistoryDataCallback(url, cacheFile, new AjaxStatus(200, null));
				}
			} else {
				// status 200
				handler.onloadOrHistoryDataCallback(url, cacheFile, new AjaxStatus(200, null));
			}
		}
	}

}
