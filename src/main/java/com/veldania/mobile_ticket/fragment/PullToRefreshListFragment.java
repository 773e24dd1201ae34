/*
 * Base fragment for a pull-to-refresh list with a loading overlay. onCreateView inflates the
 * layout and makes this fragment the refresh, retry and item-click listener with pulling in both
 * directions, and onActivityCreated then shows the loading view. Subclasses do the loading, paging
 * and taps through the abstract methods and protected fields.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veldania.caomengrong.R;
import com.veldania.ui.help.LoadingHelp;

public abstract class PullToRefreshListFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, LoadingHelp.LoadingClickListener,
        AdapterView.OnItemClickListener {
    protected PullToRefreshListView mPullToRefreshListView;
    protected LoadingHelp loadingHelp;
    protected View emptyTv;
    protected Context mContext;

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_ptr, container, false);
        mContext = getActivity();
        View lhroot = layout.findViewById(R.id.load_root);
        loadingHelp = new LoadingHelp(lhroot, this);
        emptyTv = layout.findViewById(android.R.id.empty);
        mPullToRefreshListView = (PullToRefreshListView) layout
                .findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        // The list's own empty view stays hidden; subclasses show empty and error states through
        // loadingHelp.
        emptyTv.setVisibility(View.GONE);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses call this first, so the loading view is up before their first request.
        loadingHelp.onLoading();
    }

    public final PullToRefreshListView getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    /**
     * Redeclared abstract, so each subclass must handle retry and both pull directions.
     */
    @Override
    public abstract void onLoadFromError(LoadingHelp loadingHelp);

    @Override
    public abstract void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView);

    @Override
    public abstract void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView);

}
