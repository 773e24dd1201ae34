/*
 * Shows a loading view as soon as it is created, using LoadingHelp on its own layout; the host
 * switches it to the error or loading state through onError and onLoading.
 */
package com.veldania.mobile_ticket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.caomengrong.R;
import com.veldania.ui.help.LoadingHelp;

public class LoadingFragment extends Fragment implements LoadingHelp.LoadingClickListener {

	public static final String TAG = "LoadingFragment";

	private LoadingHelp loadingHelp;

	public LoadingFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.loading_frag, container, false);
		loadingHelp = new LoadingHelp(root, LoadingFragment.this);
		onLoading();
		return root;
	}

	public void onError() {
		loadingHelp.onError();
	}

	public void onLoading() {
		loadingHelp.onLoading();
	}

	/**
	 * Tapping retry on the error view has no effect here; reloading is left to the host.
	 */
	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {

	}

}
