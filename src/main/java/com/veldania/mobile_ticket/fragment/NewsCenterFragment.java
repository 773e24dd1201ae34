/*
 * Shows a paged news list for one src value. Each request builds a URL from src and the page
 * number p and hands it to AQueryHelper with this fragment as the callback. The reply's cached
 * file is then parsed into NewsCenter rows, which are added to the end of the adapter. requestUrl
 * ties each reply to the request that made it. Page 1 loads once onActivityCreated has set up the
 * list and footer; pull-down restarts at page 1, pull-up asks for pageIndex, and a tap opens
 * NewsDetailActivity for the row's id.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veldania.adapter.NewsAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.model.NewsCenter;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ViewHolder;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News list for the current src. isIdle allows one request at a time, and pageIndex is the next
 * page to request.
 */
public class NewsCenterFragment extends PullToRefreshListFragment implements
        ILoadData {
    private AQuery aquery;
    private NewsAdapter mAdapter;
    private boolean isIdle = false;
    /**
     * Whether a pull-up may ask for another page; set false while a reply is handled and true
     * again only while fewer rows are loaded than totalnum.
     */
    private boolean hasMore = true;
    /**
     * Row count the server reports in ttl.
     */
    private int totalnum = 0;
    private int pageIndex;
    /** The URL of the request in flight. */
    private String requestUrl;
    /**
     * Load-more footer, hidden until paging has ended after more than one page.
     */
    private View footer_parent;
    /**
     * Sent as the src parameter; the constructor and setOrUpdateSrc turn an empty or null value
     * into an empty string.
     */
    private String src = "";

    public NewsCenterFragment() {

    }

    /**
     * An empty or null src leaves the field at its empty default.
     */
    public NewsCenterFragment(String src) {
        if (!TextUtils.isEmpty(src)) {
            this.src = src;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class shows the loading view here, before this class builds the list.
        super.onActivityCreated(savedInstanceState);
        // A fragment that the system re-creates through the empty constructor gets its src back.
        if (savedInstanceState != null) {
            src = savedInstanceState.getString("src", "");
        }
        aquery = new AQuery(getActivity());
        // The footer is inflated against the list for its layout params but not attached, then
        // added as a list footer and hidden.
        View footer = LayoutInflater.from(mContext).inflate(
                R.layout.load_more,
                mPullToRefreshListView.getRefreshableView(), false);
        footer_parent = footer.findViewById(R.id.load_more_parent);
        footer_parent.setVisibility(View.GONE);
        mPullToRefreshListView.getRefreshableView().addFooterView(footer);
        initFromCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated.
        outState.putString("src", src);
    }

    /**
     * Resets paging and swaps in a new empty adapter before asking for page 1, so rows of an
     * earlier src never mix with new ones.
     */
    private void initFromCache() {
        pageIndex = 1;
        hasMore = true;
        isIdle = true;
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter = new NewsAdapter(getActivity());
        mPullToRefreshListView.setAdapter(mAdapter);
        loadOrHistoryData(pageIndex, false);
    }

    /**
     * Sends the request for page i, or does nothing while a request is out. The full-screen
     * loading view shows only on an empty list, so later pages load under the rows already shown.
     */
    private void loadOrHistoryData(int i, boolean force) {
        if (isIdle) {
            if (mAdapter.getCount() <= 0) {
                loadingHelp.onLoading();
            }
            isIdle = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("src", src);
            params.put("p", "" + i);

            String url = UrlConfig.buildUrl(UrlConfig.INFOS_URL, params);
            requestUrl = url;
            AQueryHelper.loadOrHistoryData(aquery, url, this, force);
        }
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile,
            AjaxStatus status) {
        // Only the reply to the latest request counts: one for a list that a new src or cid has
        // since replaced, or a second reply to the same URL, is dropped.
        if (!url.equals(requestUrl)) {
            return;
        }
        requestUrl = null;
        // From here the request counts as finished: the pull indicator stops, both pull directions
        // return and a new request may go out.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        isIdle = true;
        // A non-200 status shows the error view even over rows already loaded.
        if (status.getCode() != 200) {
            loadingHelp.onError();
        } else {
            loadingHelp.dismiss();
            try {
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                try {
                    // A missing or non-numeric ttl is ignored and totalnum keeps its last value.
                    totalnum = Integer.parseInt(root.getString("ttl"));
                } catch (Exception e) {

                }
                // No news at all: paging stops and the empty tip replaces the list.
                if (totalnum == 0) {
                    hasMore = false;
                    loadingHelp.showOtherTipNoProgress(R.string.no_news);
                    footer_parent.setVisibility(View.GONE);
                } else {
                    JSONArray jsonArray = root.getJSONArray("info");
                    ArrayList<NewsCenter> datas = new ArrayList<NewsCenter>();
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        JSONObject info_json = jsonArray.getJSONObject(i);
                        NewsCenter newsCenter = NewsCenter
                                .newInstance(info_json);
                        datas.add(newsCenter);
                    }
                    // Assume the end until the check below finds rows still missing.
                    hasMore = false;
                    if (datas.size() > 0) {
                        // A page-1 reply (first load, retry or pull-down) replaces the old rows,
                        // which stay on screen until then; an empty page neither clears them nor
                        // advances pageIndex.
                        if (pageIndex == 1) {
                            mAdapter.clearData();
                        }
                        pageIndex++;
                    }
                    mAdapter.addToEnd(datas);

                    // Paging ends when the total is under one page or every row is loaded. With a
                    // page size of 10 and ttl 25, pages 1 and 2 leave 20 rows and hasMore true;
                    // page 3 adds 5, 25 <= 25 ends paging, and pageIndex is then 4.
                    if (totalnum < UrlConfig.PAGE_SIZE || totalnum <= mAdapter.getCount()) {
                        // pageIndex above 2 means at least two pages came in, so the footer marks
                        // the end; a single-page list shows none. Pull-up is switched off either
                        // way.
                        if (pageIndex > 2) {
                            footer_parent.setVisibility(View.VISIBLE);
                        } else {
                            footer_parent.setVisibility(View.GONE);
                        }
                        mPullToRefreshListView
                                .setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        hasMore = true;
                        footer_parent.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply shows the error view only if nothing is listed yet.
                if (mAdapter.getCount() <= 0) {
                    loadingHelp.onError();
                }
            }
        }

    }

    /**
     * Required by ILoadData but empty; paging goes through the page-number overload.
     */
    @Override
    public void loadOrHistoryData() {
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry from the error view starts at page 1 and goes out only if no request is pending.
        pageIndex = 1;
        loadOrHistoryData(pageIndex, false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a request is out the pull is ended at once, so the indicator does not stay open.
        if (!isIdle) {
            mPullToRefreshListView.onRefreshComplete();
        } else {
            pageIndex = 1;
            // Only pull-down passes force true to AQueryHelper.
            loadOrHistoryData(pageIndex, true);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex has already been moved past the last loaded page.
        if (isIdle && hasMore) {
            loadOrHistoryData(pageIndex, false);
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // The row's ViewHolder carries the id; a view without a tag or id does nothing.
        ViewHolder tag = (ViewHolder) view.getTag();
        if (tag != null && tag.id != null) {
            Intent i = new Intent(getActivity(), NewsDetailActivity.class);
            i.putExtra(NewsDetailActivity.ID, tag.id);
            IntentHelper.startActivityWithAnim(getActivity(), i);
        }
    }

    /**
     * Reloads even for an unchanged src. isIdle is forced true, so this requests even while
     * another request is pending.
     */
    public void setOrUpdateSrc(String src) {
        this.src = TextUtils.isEmpty(src) ? "" : src;
        loadingHelp.onLoading();
        initFromCache();
    }
}
