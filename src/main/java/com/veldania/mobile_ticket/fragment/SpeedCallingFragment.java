/*
 * Shows a list of phone numbers to call. The first row is the main contact built from the contact
 * reply. The rest are branches from a second request, which is sent only after the contact reply
 * parses. Both replies come back to onloadOrHistoryDataCallback, which tells them apart by URL,
 * and a tapped row that has a number opens a tel: URI with ACTION_VIEW.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.LocationCallingnAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.model.Branch;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCallingFragment extends Fragment implements
        LoadingHelp.LoadingClickListener, ILoadData {
    public static final String TAG = "SpeedCallingFragment";
    private LoadingHelp loadingHelp;
    /**
     * Default false, so a load is refused until onActivityCreated sets it.
     */
    private boolean isIdle;
    /**
     * Rows for the next adapter update; each contact reply starts it over with the main contact.
     */
    private ArrayList<Branch> datas = new ArrayList<Branch>();
    private ListView listView;
    private LocationCallingnAdapter adapter;
    private AQuery aquery;

    public SpeedCallingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        aquery = new AQuery(getActivity());
        View view = inflater.inflate(R.layout.speed_calling, null);
        View lhroot = view.findViewById(R.id.load_root);
        // This fragment is the retry listener for the error view.
        loadingHelp = new LoadingHelp(lhroot, this);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingHelp.onLoading();
        // Opens the gate just before the first load.
        isIdle = true;
        loadOrHistoryData();
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_call_list);
        adapter = new LocationCallingnAdapter(getActivity(),
                SpeedCallingFragment.TAG);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions map straight onto the adapter's rows, since no header is added.
                String phoneNumber = adapter.getItem(position).tel;
                Log.e("veldania", "number call==" + phoneNumber);
                // A row without a number does nothing.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("tel:" + phoneNumber));
                    IntentHelper.startActivityWithAnim(getActivity(), intent);
                }
            }
        });
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry always restarts the chain with the contact request.
        loadOrHistoryData();
    }

    @Override
    public void loadOrHistoryData() {
        if (isIdle) {
            if (adapter.getCount() <= 0) {
                loadingHelp.onLoading();
            }
            isIdle = false;
            // Only the contact URL is requested here; the branch request follows from its reply.
            AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL,
                    this, false);
        }
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile,
            AjaxStatus status) {
        // Set on every reply; the contact reply clears it again for the branch request it chains,
        // so a new load waits for the whole chain.
        isIdle = true;
        if (UrlConfig.CONTACTME_URL.equals(url)) {
            // Non-200: the error view shows and the branch request is never sent.
            if (status.getCode() != 200) {
                loadingHelp.onError();
                return;
            }
            loadingHelp.dismiss();
            try {
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                ContactUs contactUs = ContactUs.newInstance(root);
                // The main contact becomes a Branch with only name and tel set, so it fits the
                // same adapter rows.
                Branch centralBranch = new Branch();
                centralBranch.name = contactUs.companyName;
                centralBranch.tel = contactUs.phone;
                // A new list, so the adapter keeps the rows it shows until the branches are in.
                datas = new ArrayList<Branch>();
                datas.add(centralBranch);
                isIdle = false;
                AQueryHelper.loadOrHistoryData(aquery,
                        UrlConfig.BRANCH_URL_TEL, this, false);
            } catch (JSONException e) {
                // On a parse error the branch request is never made and the error view offers a
                // retry.
                e.printStackTrace();
                loadingHelp.onError();
            }
        }
        // Tested separately, so a contact reply passes this check with no effect.
        if (UrlConfig.BRANCH_URL_TEL.equals(url)) {
            // A failed branch request shows the error view; the main contact built for it is not
            // shown and the adapter keeps its earlier rows.
            if (status.getCode() != 200) {
                loadingHelp.onError();
            } else {
                loadingHelp.dismiss();
                try {
                    String dataStr = FileUtils.readDataFromFile(cacheFile);
                    // An empty body or the literal text null means no branches, so the main
                    // contact is listed alone.
                    if (!TextUtils.isEmpty(dataStr)
                            && !dataStr.equals("null")) {
                        JSONArray jsonArray = new JSONArray(dataStr);
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            JSONObject info_json = jsonArray.getJSONObject(i);
                            Branch branch = Branch
                                    .newInstanceWithStr(info_json);
                            datas.add(branch);
                        }
                    }
                    // Only here does the adapter get the new list, main contact first.
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a branch parse error the adapter is not updated and keeps its earlier
                    // rows.
                    e.printStackTrace();
                    loadingHelp.onError();
                }
            }
        }
    }
}
