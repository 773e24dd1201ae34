/*
 * Shows one address on an AMap map as a single marker, using the address, latitude, "longtitude"
 * and an optional title passed in the starting intent. A loading overlay stays up from onCreate
 * until the map reports it has loaded. initView parses the coordinates and sets up the map,
 * markers and listeners once. The custom info window renders the marker's snippet. Both back and
 * the top bar's left button leave with a right-out animation, unless a parent activity takes the
 * back press.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.veldania.caomengrong.R;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.AMapUtil;
import com.veldania.util.LogDebugUtil;

public class LocationOverlayActivity extends FragmentActivity implements
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
        AMap.OnMapLoadedListener, NaviBarHelper.OnTopNaviBarClickListener,
        LoadingHelp.LoadingClickListener {

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_location);
        // Falls back to the default location label when the title extra is missing or empty.
        title = TextUtils.isEmpty(getIntent().getStringExtra("title")) ? getString(R.string.location)
                        : getIntent().getStringExtra("title");
        NaviBarHelper navi = new NaviBarHelper(this,title);
        navi.showLeft();
        navi.setListener(this);
        View lhroot = findViewById(R.id.load_root);
        loadingHelp = new LoadingHelp(lhroot, this);
        loadingHelp.onLoading();
        initView();
    }

    private void initView() {
        addressName = getIntent().getStringExtra("address");
        // Double.parseDouble throws if the extra is absent (null) or not a number, so callers must
        // always pass both coordinates as numeric strings.
        addressLat = Double.parseDouble(getIntent().getStringExtra(
                "latitude"));
        addressLong = Double.parseDouble(getIntent().getStringExtra(
                "longtitude"));
        latLng = new LatLng(addressLat, addressLong);

        // The null check keeps the map from being fetched and configured more than once for the
        // same activity.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_location)).getMap();
            // Map type, listeners, marker and the zoom-14 camera are applied only if
            // AMapUtil.checkReady accepts the map.
            if (AMapUtil.checkReady(this, aMap)) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                setUpMap();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            }
        }
    }

    private void setUpMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        addMarkersToMap();
        aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLoadedListener(this);
    }

    private void addMarkersToMap() {
        mOptions = new MarkerOptions();
        mOptions.position(latLng);
        mOptions.snippet(addressName);
        // Uses the default marker with hue 0 and the address as its snippet, which render later
        // shows in the info window.
        mOptions.icon(BitmapDescriptorFactory.defaultMarker(0f));
        marker = aMap.addMarker(mOptions);
    }

    private MarkerOptions mOptions;
    private Marker marker;
    private AMap aMap;
    /**
     * These are static, so they are shared by every instance and overwritten by each initView;
     * addMarkersToMap and onMapLoaded read them.
     */
    private static String addressName;
    private static double addressLat;
    private static double addressLong;
    private static LatLng latLng;

    private LoadingHelp loadingHelp;

    @Override
    public void onMapLoaded() {
        // Posts the dismissal to the UI thread so the overlay is removed there, whichever thread
        // delivers the loaded callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingHelp.dismiss();
            }
        });
        // Re-centres on the single stored point once the map has loaded, framing it in bounds with
        // padding 20.
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(latLng)
                .build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
    }

    /**
     * One view is inflated once and reused for every info window. Both callbacks render the
     * activity's own marker field rather than the argument, which is the same object while only
     * one marker exists.
     */
    class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

        private final View mWindow = getLayoutInflater().inflate(
                R.layout.marker, null);

        @Override
        public View getInfoContents(Marker marker) {
            render(LocationOverlayActivity.this.marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(LocationOverlayActivity.this.marker, mWindow);
            return mWindow;
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LogDebugUtil.v("RECT", "onInfoWindowClick");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LogDebugUtil.v("RECT", "onInfoWindowClick");
        // Returning false leaves the map's default marker-click behaviour in place.
        return false;
    }

    @Override
    public void onBackPressed() {
        // When embedded in a parent activity, the back press goes to that parent so it can handle
        // navigation.
        Activity parent = getParent();
        if (parent != null) {
            parent.onBackPressed();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.right_out);
        }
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
    public void onLoadFromError(LoadingHelp loadingHelp) {
        loadingHelp.dismiss();
    }

    /**
     * A null snippet is written as empty text so the reused view doesn't keep text from an earlier
     * render.
     */
    private void render(Marker marker, View view) {
        LogDebugUtil.v("RECT", "render");
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.marker_text));
        if (snippet != null) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }

    }
}
