/*
 * Lists branches fetched from the branch URL, one row per branch with its name and whichever
 * contact fields are non-empty. It extends Activity directly, so it builds its own LoadingHelp
 * from the layout's load_root view. onCreate sets up the navbar, list and adapter, then the
 * loading helper, and only then starts the load. The callback reads the cached response file,
 * parses a JSON array into Branch objects and passes them to the adapter. Tapping a phone, mobile,
 * email or address row opens a tel: view, an email chooser or LocationOverlayActivity.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.CommonBaseAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.model.Branch;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchActivity extends Activity implements ILoadData,
		LoadingHelp.LoadingClickListener, NaviBarHelper.OnTopNaviBarClickListener {

	private ListView listView;
	private BranchAdapter mAdapter;
	private AQuery aquery;
	private LoadingHelp loadingHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.branch_list);

		String title = getString(R.string.branch);
		NaviBarHelper navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);

		aquery = new AQuery(this);
		// initView must run before the load, because loadOrHistoryData reads mAdapter.getCount().
		initView();

		// 获取加载层
		View lhroot = findViewById(R.id.load_root);
		// The helper must exist before loadOrHistoryData, which may call onLoading on it.
		loadingHelp = new LoadingHelp(lhroot, this);

		loadOrHistoryData();
	}

	private void initView() {
		this.listView = (ListView) findViewById(R.id.lv_call_list);
		// A null divider removes the separator lines between rows.
		listView.setDivider(null);
		mAdapter = new BranchAdapter(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Here the loading view is shown unconditionally, because loadOrHistoryData shows it only
		// while the list is empty.
		loadingHelp.onLoading();
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {
		// Only the first load covers the screen. With rows already listed, a reload runs behind
		// them.
		if (mAdapter.getCount() <= 0) {
			loadingHelp.onLoading();
		}
		AQueryHelper.loadOrHistoryData(aquery, UrlConfig.BRANCH_URL, this,false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// A non-200 status shows the error view even when earlier rows are listed.
		if (status.getCode() != 200) {
			loadingHelp.onError();

		} else {
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				// The response must be a JSON array of branch objects; one bad element aborts the
				// whole parse and the adapter keeps its previous rows. With none yet, the error
				// view offers a retry.
				JSONArray jsonArray = new JSONArray(dataStr);
				// Rows are collected in a new list and reach the adapter only after every element
				// has parsed.
				ArrayList<Branch> datas = new ArrayList<Branch>();
				for (int index = 0, len = jsonArray.length(); index < len; index++) {
					JSONObject info_json = jsonArray.getJSONObject(index);
					Branch branch = Branch.newInstanceWithStr(info_json);
					datas.add(branch);
				}
				mAdapter.setDatas(datas);
			} catch (JSONException e) {
				e.printStackTrace();
				if (mAdapter.getCount() <= 0) {
					loadingHelp.onError();
				}
			}
		}
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.right_out);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}

	/**
	 * Binds one Branch per row. It reuses recycled row views through a ViewHolder kept in the
	 * view's tag.
	 */
	public class BranchAdapter extends CommonBaseAdapter<Branch> {

		protected LayoutInflater mInflate;

		public BranchAdapter(Context mContext) {
			mInflate = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated with attachToRoot false, since the ListView adds the row
			// itself.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflate.inflate(R.layout.branch_list_item,
						parent, false);
				viewHolder.tv_branch_name = (TextView) convertView
						.findViewById(R.id.tv_branch_name);
				viewHolder.tel_parent = convertView
						.findViewById(R.id.rl_branch_tel);
				viewHolder.tv_tel = (TextView) convertView
						.findViewById(R.id.tv_branch_tel_value);
				viewHolder.address_parent = convertView
						.findViewById(R.id.rl_branch_address);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_branch_address);
				viewHolder.contact_parent = convertView
						.findViewById(R.id.rl_branch_contactor);
				viewHolder.tv_contact = (TextView) convertView
						.findViewById(R.id.tv_branch_contact);
				viewHolder.mobile_parent = convertView
						.findViewById(R.id.rl_branch_mobile);
				viewHolder.tv_mobile = (TextView) convertView
						.findViewById(R.id.tv_branch_mobile);
				viewHolder.email_parent = convertView
						.findViewById(R.id.rl_branch_email);
				viewHolder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_branch_email);
				viewHolder.url_parent = convertView
						.findViewById(R.id.rl_branch_url);
				viewHolder.tv_url = (TextView) convertView
						.findViewById(R.id.tv_branch_url);
				viewHolder.postcode_parent = convertView
						.findViewById(R.id.rl_branch_postcode);
				viewHolder.tv_postcode = (TextView) convertView
						.findViewById(R.id.tv_branch_postcode);
				viewHolder.fax_parent = convertView
						.findViewById(R.id.rl_branch_fax);
				viewHolder.tv_fax = (TextView) convertView
						.findViewById(R.id.tv_branch_fax);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each optional field is shown or hidden on every bind. A recycled view may still
			// carry the previous branch's visibility.
			Branch branch = getItem(position);
			viewHolder.tv_branch_name.setText(branch.name);
			if (!TextUtils.isEmpty(branch.tel)) {
				viewHolder.tv_tel.setText(branch.tel);
				viewHolder.tel_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tel_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.address)) {
				viewHolder.tv_address.setText(branch.address);
				viewHolder.address_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.address_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.linkname)) {
				viewHolder.tv_contact.setText(branch.linkname);
				viewHolder.contact_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contact_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.mobile)) {
				viewHolder.tv_mobile.setText(branch.mobile);
				viewHolder.mobile_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mobile_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.email)) {
				viewHolder.tv_email.setText(branch.email);
				viewHolder.email_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.email_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.url)) {
				viewHolder.tv_url.setText(branch.url);
				viewHolder.url_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.url_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.fax)) {
				viewHolder.tv_fax.setText(branch.fax);
				viewHolder.fax_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fax_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.postcode)) {
				viewHolder.tv_postcode.setText(branch.postcode);
				viewHolder.postcode_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.postcode_parent.setVisibility(View.GONE);
			}
			// The values captured for the click handlers are read back from the row's TextViews
			// and trimmed.
			final String title = viewHolder.tv_branch_name.getText().toString()
					.trim();
			final String email = viewHolder.tv_email.getText().toString()
					.trim();
			final String address = viewHolder.tv_address.getText().toString()
					.trim();
			final String tel = viewHolder.tv_tel.getText().toString().trim();
			final String mobile = viewHolder.tv_mobile.getText().toString()
					.trim();
			// The coordinates come straight from the Branch, trimmed, and are passed on as
			// strings.
			final String lon = branch.lng.trim();
			final String lat = branch.lat.trim();
			// Listeners are set again on every bind, so each one captures this row's values and
			// not those of the branch the recycled view showed before.
			viewHolder.tel_parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!TextUtils.isEmpty(tel)) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("tel:" + tel));
						IntentHelper.startActivityWithAnim(
								BranchActivity.this, intent);
					}

				}
			});

			viewHolder.address_parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// All three of address, latitude and longitude must be non-empty. Otherwise
					// the tap does nothing.
					if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(lat)
							&& !TextUtils.isEmpty(lon)) {
						Intent intent = new Intent(getApplicationContext(),
								LocationOverlayActivity.class);
						intent.putExtra("address", address);
						intent.putExtra("title", title);
						intent.putExtra("latitude", lat);
						// These extra keys, spelled exactly as here, are the names under which the
						// values are passed.
						intent.putExtra("longtitude", lon);
						IntentHelper.startActivityWithAnim(
								BranchActivity.this, intent);
					}

				}
			});
			viewHolder.mobile_parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!TextUtils.isEmpty(mobile)) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + mobile));
						IntentHelper.startActivityWithAnim(
								BranchActivity.this, intent);
					}

				}
			});
			viewHolder.email_parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!TextUtils.isEmpty(email)) {

						// ACTION_SEND carries the address in EXTRA_EMAIL as a one-element array.
						Intent emailIntent = new Intent(
								Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						String[] emailReceiver = new String[] { email };
						emailIntent.putExtra(
								Intent.EXTRA_EMAIL,
								emailReceiver);

						// The chooser is started directly rather than through IntentHelper, so no
						// custom transition is applied. Its title comes from the select_mail
						// string.
						BranchActivity.this.startActivity(Intent
								.createChooser(
										emailIntent,
										BranchActivity.this
												.getResources()
												.getString(R.string.select_mail)));
					}

				}
			});

			return convertView;
		}

		/**
		 * Caches a row's views so that findViewById runs only when the row is first inflated.
		 */
		public class ViewHolder {
			public View contact_parent;
			TextView tv_branch_name;
			View tel_parent;
			TextView tv_tel;
			TextView tv_address;
			TextView tv_contact;
			View mobile_parent;
			TextView tv_mobile;
			public View email_parent;
			public TextView tv_email;
			public View address_parent;
			public View url_parent;
			TextView tv_url;
			public View postcode_parent;
			public TextView tv_postcode;
			public View fax_parent;
			public TextView tv_fax;
		}

	}
}
