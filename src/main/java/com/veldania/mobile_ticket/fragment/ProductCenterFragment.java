/*
 * Shows a paged product list for one cid value. Each request carries the page as pnum together
 * with the cid and goes through AQueryHelper with this fragment as the callback. The reply's
 * cached file is parsed into ProductCenter rows, which are added to the end of the adapter. isIdle
 * allows one request at a time, and requestUrl matches each reply to its request.
 * onActivityCreated sets up the list and requests page 1; pull-down restarts at page 1, pull-up
 * requests pageIndex, a tap opens ProductDetailActivity, and setOrUpdateCid reloads only when the
 * cid changes.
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
import com.veldania.adapter.ProductsAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.model.ProductCenter;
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

public class ProductCenterFragment extends PullToRefreshListFragment implements
        ILoadData {
    private AQuery aquery;
    private ProductsAdapter mAdapter;
    /**
     * True when no request is out; each matched reply sets it back.
     */
    private boolean isIdle;
    /**
     * Whether pull-up may fetch another page.
     */
    private boolean hasMore;
    /**
     * Product total from the reply's totalnum field, kept from the last reply when that field
     * cannot be parsed.
     */
    private int totalnum;
    /**
     * Next page to request, starting at 1 and advanced only by a reply that brings rows.
     */
    private int pageIndex;
    /** The URL of the request in flight. */
    private String requestUrl;
    /**
     * Sent as the cid parameter and saved across re-creation.
     */
    private String cid = "";
    private View footer_parent;

    public ProductCenterFragment() {

    }

    public ProductCenterFragment(String cid) {
        this.cid = cid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class shows the loading view here, before the list is built.
        super.onActivityCreated(savedInstanceState);
        // A fragment that the system re-creates through the empty constructor gets its cid back.
        if (savedInstanceState != null) {
            cid = savedInstanceState.getString("cid", "");
        }
        aquery = new AQuery(getActivity());
        // The footer is inflated with the list as parent for its layout params, attached as a list
        // footer and hidden.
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
        // Restored in onActivityCreated.
        outState.putString("cid", cid);
    }

    /**
     * Starts over from page 1 with a new adapter. isIdle is forced true here, so the request goes
     * out even if another is pending.
     */
    private void initFromCache() {
        pageIndex = 1;
        hasMore = true;
        isIdle = true;
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter = new ProductsAdapter(getActivity());
        mPullToRefreshListView.setAdapter(mAdapter);
        loadOrHistoryData(pageIndex, false);
    }

    /**
     * Requests page i; ignored while another request is out. The loading view covers the list only
     * while it is still empty.
     */
    private void loadOrHistoryData(int i, boolean force) {
        if (isIdle) {
            if (mAdapter.getCount() <= 0) {
                loadingHelp.onLoading();
            }
            isIdle = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pnum", "" + i);
            params.put("cid", cid);

            String url = UrlConfig.buildUrl(UrlConfig.PRODUCTS_URL, params);
            // Kept so the callback can tell this reply from stale ones.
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
        // A matched reply ends the request: the pull stops, both directions return and isIdle
        // frees the next load.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        isIdle = true;
        if (status.getCode() != 200) {
            // A failed status shows the error view only on an empty list; rows already shown stay
            // and a pull can retry.
            if (mAdapter.getCount() <= 0) {
                loadingHelp.onError();
            }
        } else {
            loadingHelp.dismiss();
            try {
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                try {
                    totalnum = Integer.parseInt(root.getString("totalnum"));
                } catch (Exception e) {

                }
                // Zero products: paging stops and the no-products tip is shown.
                if (totalnum == 0) {
                    hasMore = false;
                    loadingHelp.showOtherTipNoProgress(R.string.no_products);
                    footer_parent.setVisibility(View.GONE);
                } else {
                    JSONArray jsonArray = root.getJSONArray("products");
                    ArrayList<ProductCenter> datas = new ArrayList<ProductCenter>();
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        JSONObject info_json = jsonArray.getJSONObject(i);
                        ProductCenter product = ProductCenter
                                .newInstanceWithStr(info_json);
                        datas.add(product);
                    }
                    hasMore = false;
                    if (datas.size() > 0) {
                        // A page-1 reply replaces the old rows, which stay visible until now; an
                        // empty page neither clears them nor advances pageIndex.
                        if (pageIndex == 1) {
                            mAdapter.clearData();
                        }
                        pageIndex++;
                    }
                    mAdapter.addToEnd(datas);

                    // Paging ends when the total is under 10 or every product is loaded. For
                    // totalnum 7, page 1 brings 7 rows, 7 < 10, pageIndex becomes 2 and the footer
                    // stays hidden; for totalnum 25, pages of 10, 10 and 5 end with 25 rows,
                    // pageIndex 4 and the footer shown.
                    if (totalnum < 10 || totalnum <= mAdapter.getCount()) {
                        if (pageIndex > 2) {
                            footer_parent.setVisibility(View.VISIBLE);
                        } else {
                            footer_parent.setVisibility(View.GONE);
                        }
                        mPullToRefreshListView
                                .setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        // Rows remain, so pull-up stays on through the BOTH mode set above.
                        hasMore = true;
                        footer_parent.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply shows the error view only when nothing is listed yet.
                if (mAdapter.getCount() <= 0) {
                    loadingHelp.onError();
                }
            }
        }

    }

    /**
     * Required by ILoadData but empty; loads go through the page-number overload.
     */
    @Override
    public void loadOrHistoryData() {
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry starts at page 1 and goes out only if no request is pending.
        pageIndex = 1;
        loadOrHistoryData(pageIndex, false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull during a pending request is closed at once.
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
        // Requests the next page only when idle and more rows remain.
        if (isIdle && hasMore) {
            loadOrHistoryData(pageIndex, false);
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // The id comes from the row's ViewHolder; a view without a tag or id is ignored.
        ViewHolder tag = (ViewHolder) view.getTag();
        if (tag != null && tag.id != null) {
            Intent i = new Intent(getActivity(), ProductDetailActivity.class);
            i.putExtra(ProductDetailActivity.ID, tag.id);
            IntentHelper.startActivityWithAnim(getActivity(), i);
        }
    }

    /**
     * Null or empty becomes an empty string, and the list restarts from page 1 only if the cid
     * differs; the current cid leaves the list and any pending request alone.
     */
    public void setOrUpdateCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            cid = "";
        }
        if (!this.cid.equals(cid)) {
            this.cid = cid;
            initFromCache();
        }
    }
}
