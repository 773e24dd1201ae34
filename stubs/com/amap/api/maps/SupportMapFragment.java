/*
 * Stand-in for the AMap SDK's SupportMapFragment: a support-v4 Fragment whose view is the stand-in
 * AMap's plain view.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private AMap map;

	/** The map, once the fragment is attached to its activity; null before. */
	public AMap getMap() {
		if (map == null && getActivity() != null) {
			map = new AMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().view;
	}
}
