/*
 * Keeps the splash guide images on disk, one file per slot, and tracks which ones are complete.
 * onCreate rebuilds the in-memory slot map from JSON saved in preferences. It keeps a slot only
 * when its file decodes and the version stored under INDEX_IMGS_PREF+slot matches the entry;
 * otherwise the file moves to a backup directory or is deleted. onStartCommand saves newly
 * received JSON and, when online, starts a background task. That task compares each entry with the
 * map, backs up replaced images and downloads through a shared HttpClient into a temp file. It
 * then renames the file, checks that it decodes, and only then writes the version marker.
 */
package com.veldania.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veldania.mobile_ticket.activity.SplashIndexImgsActivity;
import com.veldania.mobile_ticket.activity.StartActivity;
import com.veldania.net.AQueryHelper;
import com.veldania.model.IndexData_Img;
import com.veldania.util.LogDebugUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页引导图的下载与缓存服务
 * 
 */
public class IndexImgsService extends Service {

	/**
	 * 临时文件前缀
	 */
	public static final String TEMP = "temp";
	/**
	 * 网络超时
	 */
	private static int NET_TIMEOUT = 8000;

	/**
	 * The same editor is used from onCreate, onStartCommand and the background task; each change
	 * is committed right away.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	// 已缓存的引导图
	private Map<Integer, IndexData_Img> indexImgs = new HashMap<Integer, IndexData_Img>();

	/**
	 * Holds the current images named slot+IMG_SUF; imgsRecCache receives replaced ones under the
	 * same name.
	 */
	private File imgsCache;
	/**
	 * 备份路径
	 */
	private File imgsRecCache;

	/**
	 * Kept so a still-running task can be cancelled when a new array arrives.
	 */
	private IndexImageLoadTask indexImgTask;

	/**
	 * Held only in memory, so the first command after the service is created always rewrites the
	 * saved JSON.
	 */
	private String lastJson;

	/**
	 * Built lazily by getClient and shared by every task.
	 */
	private static DefaultHttpClient client;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		// Both directories sit under the app's private files directory and are created on first
		// use.
		this.imgsCache = new File(getFilesDir(), StartActivity.INDEX_IMGS_CACHEDIR);
		this.imgsRecCache = new File(getFilesDir(), StartActivity.INDEX_IMGS_RECDIR);
		if (!this.imgsCache.exists()) {
			this.imgsCache.mkdirs();
		}
		if (!this.imgsRecCache.exists()) {
			this.imgsRecCache.mkdirs();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		// 加载已保存的引导图
		String oldJson = prefs.getString(StartActivity.INDEX_IMGS, null);
		if (!TextUtils.isEmpty(oldJson)) {
			try {
				JSONArray oldImgs = new JSONArray(oldJson);
				for (int j = 0; j < oldImgs.length(); j++) {
					try {
						JSONObject oldObj = oldImgs.getJSONObject(j);
						IndexData_Img oldImg = IndexData_Img
								.newInstance(oldObj);
						// Slots in the JSON are 1-based; pos "1" becomes slot 0 and file
						// "0"+IMG_SUF. A non-numeric pos throws, and the inner catch skips only
						// that entry.
						Integer pos = Integer.parseInt(oldImg.pos) - 1;
						String img_cache = pos + SplashIndexImgsActivity.IMG_SUF;
						if (!TextUtils.isEmpty(oldImg.url)) {
							// 图片是否存在
							File cache = new File(IndexImgsService.this.imgsCache, img_cache);
							if (cache.exists()) {
								// Decoding serves only as a check that the file is a readable
								// image; the bitmap is recycled at once.
								Bitmap origPhoto = BitmapFactory.decodeFile(cache.getAbsolutePath());
								String oldVer = prefs.getString(StartActivity.INDEX_IMGS_PREF + pos, "");
								String ver = oldImg.ver;
								// An empty version never matches, so such a slot is always treated
								// as stale.
								if (!TextUtils.isEmpty(ver) && ver.equals(oldVer)) {
									if (origPhoto!=null) {
										origPhoto.recycle();
										IndexImgsService.this.indexImgs.put(pos,oldImg);
									}else{
										// 缓存失败了
										this.editor.remove(StartActivity.INDEX_IMGS_PREF + pos);
										this.editor.commit();
										cache.delete();
									}
								} else {
									// The marker goes first, so a slot whose file is moved or
									// deleted is no longer counted as complete.
									this.editor.remove(StartActivity.INDEX_IMGS_PREF + pos);
									this.editor.commit();
									if (origPhoto!=null) {
										// 备份图片
										File oldRecFile = new File(this.imgsRecCache, img_cache);
										if (oldRecFile.exists()) {
											oldRecFile.delete();
										}
										// An existing backup was deleted above because renameTo
										// may fail onto an existing file.
										boolean suc = cache.renameTo(oldRecFile);
										if (suc) {
											LogDebugUtil.v("RECT", pos+"引导图文件备份成功="+oldRecFile.getAbsolutePath());
										}
									}
									// After a successful rename this finds no file; otherwise it
									// removes a stale image that could not be backed up.
									cache.delete();
								}
							}
						}
					} catch (Exception e) {
						LogDebugUtil.e("JSON", "引导异常--"+j);
					} 
				}
			} catch (JSONException e) {
				LogDebugUtil.v("JSON", "引导图解析异常");
			} 
		}
		
		// The map is filled before any command runs, because onStartCommand follows onCreate.
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The intent can be null when the system restarts the service, and then nothing is done.
		if (intent != null) {
			String newJson = intent.getStringExtra(StartActivity.INDEX_IMGS);
			if (!TextUtils.isEmpty(newJson)) {
				try {
					JSONArray pagerImgsJson = new JSONArray(newJson);
					// The array is parsed before saving, so JSON that fails to parse is neither
					// stored nor downloaded.
					if (TextUtils.isEmpty(lastJson) || !lastJson.equals(newJson)) {
						// 发生变化
						lastJson = newJson;
						editor.putString(StartActivity.INDEX_IMGS, pagerImgsJson.toString());
						this.editor.commit();
					}
					// When offline, the JSON is saved but no download starts; a later command with
					// the array starts one.
					if (AQueryHelper.isNetworkAvailable()) {
						if (indexImgTask != null && indexImgTask.getStatus() != AsyncTask.Status.FINISHED) {
							indexImgTask.cancel(true);
						}
						indexImgTask = new IndexImageLoadTask();
						indexImgTask.execute(pagerImgsJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs per entry with its own try/catch, so a failure in one slot does not stop the others.
	 */
	public class IndexImageLoadTask extends AsyncTask<JSONArray, Void, Void> {

		@Override
		protected Void doInBackground(JSONArray... params) {
			JSONArray pagerImgsJson = params[0];
			if (pagerImgsJson != null && pagerImgsJson.length() > 0) {
				for (int i = 0; i < pagerImgsJson.length(); i++) {
					try {
						JSONObject jsonObject = pagerImgsJson.getJSONObject(i);
						IndexData_Img newImg = IndexData_Img
								.newInstance(jsonObject);
						if (newImg != null) {
							// The same 1-based to 0-based slot mapping as in onCreate.
							Integer pos = Integer.parseInt(newImg.pos) - 1;
							IndexData_Img oldImg = IndexImgsService.this.indexImgs
									.get(pos);
							String img_cache = pos + SplashIndexImgsActivity.IMG_SUF;
							boolean needLoad = true;
							File cacheFile = new File(IndexImgsService.this.imgsCache, img_cache);
							// A changed entry drops its marker and backs up its old image if it
							// decodes; needLoad stays true.
							if (!newImg.equals(oldImg)) {
								// 清掉以前的
								IndexImgsService.this.editor.remove(StartActivity.INDEX_IMGS_PREF + pos);
								IndexImgsService.this.editor.commit();
								// This is the same path as cacheFile, so after a successful rename
								// the download below starts from an empty slot.
								File oldCacheFile = new File(IndexImgsService.this.imgsCache, img_cache);
								File oldRecFile = new File(IndexImgsService.this.imgsRecCache, img_cache);
								if (oldCacheFile.exists()) {
									Bitmap origPhoto = BitmapFactory.decodeFile(oldCacheFile.getAbsolutePath());
									if (origPhoto!=null) {
										origPhoto.recycle();
										if (oldRecFile.exists()) {
											oldRecFile.delete();
										}
										// 备份
										boolean suc = oldCacheFile.renameTo(oldRecFile);
										if (suc) {
											LogDebugUtil.v("RECT", pos+"引导图文件备份成功="+oldRecFile.getAbsolutePath());
										}
									}
								}
							} else if (cacheFile.exists()) {
								// 验证下

								String oldVer = prefs.getString(StartActivity.INDEX_IMGS_PREF + pos, "");
								String ver = newImg.ver;
								// An unchanged entry is skipped only when its marker matches and
								// its file decodes; otherwise needLoad stays true.
								if (!TextUtils.isEmpty(ver) && ver.equals(oldVer)) {
									LogDebugUtil.v("RECT", "下载成功"+pos);
									Bitmap origPhoto = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
									if (origPhoto != null) {
										origPhoto.recycle();
										needLoad = false;
									}
								} else {
									IndexImgsService.this.editor.remove(StartActivity.INDEX_IMGS_PREF + pos);
									IndexImgsService.this.editor.commit();
									cacheFile.delete();
								}
							} 
							// An entry with an empty url clears or backs up its slot but downloads
							// nothing.
							if (!TextUtils.isEmpty(newImg.url) && needLoad) {
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								// Data goes first to "temp"+slot, for example "temp0", so a
								// partial download never sits under the image name.
								File cacheFileTemp = new File(IndexImgsService.this.imgsCache, TEMP+ pos);
								if (cacheFileTemp.exists()) {
									cacheFileTemp.delete();
								}
								try {
									LogDebugUtil.v("RECT", pos+"引导图文件 下载地址="+newImg.url);
									// The marker is removed before the request, so an interrupted
									// download leaves the slot unmarked.
									IndexImgsService.this.editor.remove(StartActivity.INDEX_IMGS_PREF + pos);
									IndexImgsService.this.editor.commit();
									DefaultHttpClient client = getClient();
									HttpContext context = new BasicHttpContext();
									HttpGet get = new HttpGet(newImg.url);
									HttpResponse response = client.execute(get,context);
									HttpEntity entity = response.getEntity();
									int code = response.getStatusLine().getStatusCode();
									// A non-2xx reply writes no temp file, so nothing further
									// happens for this slot; its body is read off to free the
									// connection.
									if (code>=200&&code<300) {
										InputStream is = entity.getContent();
										// The length is -1 when the server sends none.
										long totalLen = entity.getContentLength();
										LogDebugUtil.v("RECT", pos+"引导图文件 下载大小="+totalLen);
										BufferedInputStream bis = new BufferedInputStream(is, 2048);
										
										OutputStream out = new FileOutputStream(cacheFileTemp);
										int len = -1;
										byte[] buf = new byte[2048];
										try {
											while ((len = bis.read(buf)) > 0) {
												out.write(buf, 0, len);
												totalLen -= len;
											}
											out.flush();
										} finally {
											out.close();
											bis.close();
											is.close();
										}
										// With a Content-Length of 50,000 and only 48,000 bytes
										// read, 2,000 remain, so it throws and the temp file is
										// deleted. With an unknown length of -1, the count only
										// falls and this check never fails.
										if (totalLen>0) {
											throw new Exception();
										}
									} else if (entity != null) {
										entity.consumeContent();
									}
								} catch (Exception e) {
									if (cacheFileTemp.exists()) {
										cacheFileTemp.delete();
									}
									LogDebugUtil.v("RECT", pos+"引导图文件 下载失败-----3------");
									// Skips the rename and marker steps for this slot.
									continue;
								}
								// No temp file exists after a non-2xx reply, so the slot stays
								// empty.
								if (cacheFileTemp.exists()) {
									if (cacheFileTemp.renameTo(cacheFile)) {
										// 验证
										Bitmap origPhoto = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
										if (origPhoto!=null) {
											origPhoto.recycle();
											LogDebugUtil.v("RECT", pos+"引导图文件 下载-----2------"+cacheFile.getAbsolutePath());
											// Only a file that decodes is recorded in the map and
											// given its version marker.
											IndexImgsService.this.indexImgs.put(pos,newImg);
											IndexImgsService.this.editor.putString(StartActivity.INDEX_IMGS_PREF + pos, newImg.ver);
											IndexImgsService.this.editor.commit();
										}else{
											if (cacheFile.exists()) {
												cacheFile.delete();
											}
										}
										
									} else {
										// On a failed rename the temp file is removed so the next
										// attempt starts clean.
										cacheFileTemp.delete();
									}
								}
							}
						}

					} catch (Exception e) {
						LogDebugUtil.e("JSON", "引导图更换异常--"+i);
					}
				}
			}
			return null;
		}

	}
	
	/**
	 * Creates one client on first call with 8 s connect and read timeouts, up to 25 connections
	 * per route, and http on 80 and https on 443. The thread-safe connection manager lets
	 * background tasks share it.
	 */
	public static DefaultHttpClient getClient(){
		if (client==null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, NET_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, NET_TIMEOUT); 
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(25));
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			client = new DefaultHttpClient(manager, httpParams);
		}
		return client;
	}

}
