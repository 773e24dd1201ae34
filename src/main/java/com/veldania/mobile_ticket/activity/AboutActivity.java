/*
 * Shows an about screen with the installed version name, plus a company name, app name and logo
 * loaded from the contact URL. onCreate builds the views and starts the load through AQueryHelper.
 * The result arrives in onloadOrHistoryDataCallback, which reads the cached response file, parses
 * one JSON object into a ContactUs and fills only its non-empty fields. A failed status or bad
 * JSON shows the loading helper's error view, whose retry comes back through onLoadFromError into
 * the same load.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AbstractBaseActivity implements ILoadData {

	private TextView version;
	private ImageView iv_icon;
	private TextView tv_companyName;
	private TextView tv_appName;
	private AQuery aquery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any use of loadingHelp, because the base class's setContentView
		// creates it.
		setContentView(R.layout.about);

		String title = getString(R.string.about);
		NaviBarHelper navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);

		version = (TextView) findViewById(R.id.about_version);
		// A versionName of "1.2" shows as "V1.2". If the name is missing or the lookup throws, the
		// text is just "V".
		version.setText("V" + getAppVersionName(this));

		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_appName = (TextView) findViewById(R.id.tv_appName);
		tv_companyName = (TextView) findViewById(R.id.tv_companyName);

		loadingHelp.onLoading();
		aquery = new AQuery(this);
		// aquery must exist before this call, since the load hands it to the helper.
		loadOrHistoryData();

	}

	/**
	 * Returns this package's versionName. It returns an empty string when the name is null or
	 * empty, or when the package lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {

		}
		return versionName;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this,false);
	}

	/**
	 * Any status but 200 shows the error view. On 200 the overlay is dismissed first, and the
	 * cached file is then read and parsed.
	 */
	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {

		// 如果有错误就返回报错
		if (status.getCode() != 200) {
			loadingHelp.onError();

		} else {
			// 无错误正常加载
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				ContactUs contactUs = ContactUs.newInstance(root);
				// Empty or missing fields leave the layout's default text and image in place.
				if (!TextUtils.isEmpty(contactUs.companyName)) {
					tv_companyName.setText(contactUs.companyName);
				}
				if (!TextUtils.isEmpty(contactUs.appName)) {
					tv_appName.setText(contactUs.appName);
				}
				if (!TextUtils.isEmpty(contactUs.logo)) {
					// Loads the logo URL into iv_icon through AQuery, with memory and file caching
					// on, no target width, no fallback image and no preset.
					aquery.id(iv_icon).image(contactUs.logo, true, true, 0, 0, null, -1);
				}
			} catch (JSONException e) {
				// The overlay was already dismissed above, so a parse failure brings the error
				// view back.
				loadingHelp.onError();
				LogDebugUtil.v("JSON", e.getMessage());
			}
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// A retry from the error view just repeats the load, which shows the loading state again.
		loadOrHistoryData();
	}

}
