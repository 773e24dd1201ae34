/*
 * Builds a list of locations and opens map navigation for a tapped one. The first request fetches
 * the company contact details, which become the first row, and only its successful answer starts a
 * second request for the branch list. The adapter receives the combined list once the branch
 * answer is parsed. The isIdle flag is shared by both answers and the retry path, so a load runs
 * as one chain. Tapping a row that has an address, latitude and longitude starts
 * MapNavigationActivity with those values.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.LocationCallingnAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;
import com.veldania.model.Branch;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLocationFragment extends Fragment implements LoadingHelp.LoadingClickListener, ILoadData {
	public static final String TAG = "MapLocationFragment";
	private ListView listView;
	private LocationCallingnAdapter locationAdapter;
	private AQuery aquery;
	private boolean isIdle;
	/**
	 * Holds the contact row followed by the branches; it reaches the adapter only when the branch
	 * answer is parsed.
	 */
	private List<Branch> datas = new ArrayList<Branch>();
	private LoadingHelp loadingHelp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		aquery = new AQuery(getActivity());
		View view = inflater.inflate(R.layout.speed_calling, null);
		View lhroot = view.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Marks no request in flight. It is cleared when a load starts and set again when its last
		// answer arrives, so a retry cannot start a second load while one is pending.
		isIdle = true;
		loadOrHistoryData();
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_call_list);
		locationAdapter = new LocationCallingnAdapter(getActivity(), TAG);
		listView.setAdapter(locationAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index straight into the adapter's rows. The contact entry is always at
				// 0, followed by the branches in server order.
				String address = locationAdapter.getItem(position).address;
				String title = locationAdapter.getItem(position).name;
				String lat = locationAdapter.getItem(position).lat;
				String lng = locationAdapter.getItem(position).lng;
				// Rows missing any of address, latitude or longitude ignore the tap.
				if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
					Intent intent = new Intent(getActivity(), MapNavigationActivity.class);
					intent.putExtra("address", address);
					intent.putExtra("title", title);
					intent.putExtra("latitude", lat);
					intent.putExtra("longtitude", lng);
					IntentHelper.startActivityWithAnim(getActivity(), intent);
				}
			}
		});
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {
		if (isIdle) {
			// The loading view appears only while the list is empty, so a reload over existing
			// rows keeps them visible.
			if (locationAdapter.getCount() <= 0)
				loadingHelp.onLoading();
			isIdle = false;
			AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this, false);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// Every answer clears the flag, but a successful contact answer sets it again below
		// because the chain continues.
		isIdle = true;
		if (UrlConfig.CONTACTME_URL.equals(url)) {
			// A failed contact answer ends the load here and no branch request is sent.
			if (status.getCode() != 200) {
				loadingHelp.onError();
				return;
			}
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				ContactUs contactUs = ContactUs.newInstance(root);
				Branch branch = new Branch();
				branch.name = contactUs.companyName;
				branch.address = contactUs.linkAddress;
				branch.lat = contactUs.lat;
				branch.lng = contactUs.lng;
				// A new list, so the adapter keeps the rows it shows until the branches are in.
				datas = new ArrayList<Branch>();
				datas.add(branch);
				// The branch request belongs to this load, which ends with its answer.
				isIdle = false;
				AQueryHelper.loadOrHistoryData(aquery, UrlConfig.BRANCH_URL_ADD, this, false);
			} catch (JSONException e) {
				e.printStackTrace();
				loadingHelp.onError();
			}
		}
		if (UrlConfig.BRANCH_URL_ADD.equals(url)) {
			if (status.getCode() != 200) {
				// A failed branch answer shows the toast and error view, and the adapter keeps
				// whatever rows it had, since datas is not handed over.
				Toast.makeText(getActivity(), R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
				loadingHelp.onError();
			} else {
				loadingHelp.dismiss();
				try {
					JSONObject info_json = null;
					String dataStr = FileUtils.readDataFromFile(cacheFile);
					// An empty body or the literal text "null" yields just the contact row.
					if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("null")) {
						JSONArray jsonArray = new JSONArray(dataStr);
						int len = jsonArray.length();
						for (int index = 0; index < len; index++) {
							info_json = jsonArray.getJSONObject(index);
							Branch branch = Branch.newInstanceWithStr(info_json);
							datas.add(branch);
						}
					}
					// Example: a contact answer plus a three-element branch array gives four rows,
					// with the contact first.
					locationAdapter.setDatas(datas);
					locationAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A bad array element stops parsing, so the adapter is not updated and datas
					// keeps the rows read before it.
					loadingHelp.onError();
				}
			}
		}
	}
}
