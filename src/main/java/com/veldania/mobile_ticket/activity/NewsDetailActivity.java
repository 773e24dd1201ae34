/*
 * Loads a news item by the id extra through AQueryHelper, which hands back a cache file, and shows
 * it in a WebView filled from an HTML template, plus an optional header image. onCreate reads the
 * id, builds the request URL and starts loading. The callback reads the cached JSON, checks its
 * own status field, builds a News and calls refreshUI. Links tapped inside the page open through
 * an app chooser, and a retry from the loading view reloads.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.model.News;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 新闻详情
 */
public class NewsDetailActivity extends AbstractBaseActivity implements
		ILoadData {

	/**
	 * Intent extra key for the news id; without it the activity closes at once.
	 */
	public static final String ID = "id";
	public static final String EXP = "exp";

	private ImageView info_img;
	private WebView info_webview_text;
	private News information;

	private AQuery aquery;

	private String id;
	private String url;

	private NaviBarHelper naviBarHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		initViews();
		String title = getString(R.string.news_detail);

		naviBarHelper = new NaviBarHelper(this, title);
		naviBarHelper.showLeft();
		naviBarHelper.setListener(this);

		id = getIntent().getStringExtra(ID);

		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			aquery = new AQuery(this);

			// The request URL is the configured news endpoint with the id appended.
			url = UrlConfig.INFO_URL + id;
			loadOrHistoryData();
		}
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, url, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache,
			AjaxStatus status) {

		// A non-200 HTTP code shows the loading view's error state, whose retry calls
		// onLoadFromError.
		if (status.getCode() != 200) {
			loadingHelp.onError();
		} else {

			try {
				String json = FileUtils.readDataFromFile(cache);
				JSONObject jsonObject = new JSONObject(json);
				String statusStr = jsonObject.getString("status");
				// The JSON body carries its own "status" string; any other value, or a read or
				// parse failure, shows the news_delete tip instead of content.
				if ("200".equals(statusStr)) {
					loadingHelp.dismiss();
					information = News.newInstance(jsonObject);
					refreshUI();
				} else {
					loadingHelp.showOtherTipNoProgress(R.string.news_delete);
				}
			} catch (Exception e) {
				LogDebugUtil.v("JSON", e.toString());
				loadingHelp.showOtherTipNoProgress(R.string.news_delete);
			}
		}
	}

	protected void refreshUI() {
		if (information != null) {
			info_webview_text.getSettings().setDefaultTextEncodingName("UTF-8");
			info_webview_text.getSettings().setDefaultFontSize(16);

			// Loads the filled template as HTML with no base URL, so relative links in the text
			// have nothing to resolve against.
			info_webview_text.loadDataWithBaseURL(null, rebuildHtml(information), "text/html", "UTF-8", null);
			
			// 有图片地址时显示图片
			if (!TextUtils.isEmpty(information.iurl)) {
				info_img.setVisibility(View.VISIBLE);
				// 加载图片
				AQuery imageLoader = new AQuery(this);
				// The two flags turn on AQuery's memory cache and file cache for the image.
				imageLoader.id(info_img).image(information.iurl, true, true);
			}
		}
	}

	private void initViews() {
		info_webview_text = (WebView) findViewById(R.id.news_webview_text);
		info_img = (ImageView) findViewById(R.id.news_img);
		
	    // 网页中的链接交给外部应用打开
	    info_webview_text.setWebViewClient(new WebViewClient(){  
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){  
	    		// Each link tap opens a chooser for an ACTION_VIEW intent on that URL.
	    		Intent i = new Intent(Intent.ACTION_VIEW);
	    		i.setData(Uri.parse(url));
	    		Intent mIntent = Intent.createChooser(i, "");
	    		IntentHelper.startActivityWithAnim(NewsDetailActivity.this, mIntent);
	    		LogDebugUtil.v("FAN", url);
	            // Returning true stops the WebView from navigating itself, so the article stays on
	            // screen.
	            return true;  
	        }  
	    });	    
	}
	
	
	public String rebuildHtml(News information){
		// Fills the %title%, %time% and %text% placeholders of the template with the news title,
		// time and body.
		String res = UrlConfig.NEWS_DETAIL;
		
		res = res.replace("%title%", information.tit);
		res = res.replace("%time%", information.ctime);
		res = res.replace("%text%", information.text);
		return res;
	}


	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Retry from the error state reruns the full load, showing the loading state again.
		loadOrHistoryData();
	}
}
