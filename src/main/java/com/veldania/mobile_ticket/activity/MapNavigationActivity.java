/*
 * Shows a destination passed in the intent as a marker on an AMap map, tracks the device position
 * through a location manager, and plans a route between the two on request. onCreate reads the
 * destination and calls setUpMap, which places the marker and registers the map listeners.
 * onResume and onPause start and stop location updates, and the location callback stores the start
 * point and address in fields. The search button runs Route.calculateRoute on a worker thread with
 * the selected travel mode, and the handler draws the first route on the main thread. The progress
 * dialog, route list and start point are fields shared by these steps.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.veldania.caomengrong.R;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.AMapUtil;
import com.veldania.util.LogDebugUtil;

import java.util.List;

public class MapNavigationActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, NaviBarHelper.OnTopNaviBarClickListener, LoadingHelp.LoadingClickListener,
		AMapLocationListener, View.OnClickListener {
	private Marker marker;
	private MarkerOptions mOptions;
	private AMap aMap;
	private Route route;
	private RouteOverlay routeOverlay;
	private LoadingHelp loadingHelp;
	private String title;
	private Button drivingButton, transitButton, walkButton;
	/**
	 * Travel mode passed to Route.calculateRoute; the tab buttons set it to 0, 10 or 23, and it
	 * starts at 0, the transit tab.
	 */
	private int mode = 0;// 公交默认模式	
	private ProgressDialog progDialog = null;
	private List<Route> routeResult;
	/**
	 * Static, so the destination and the last known device position are shared by every instance
	 * of this activity; startLatLng stays null until the first location callback arrives.
	 */
	private static LatLng latLng, startLatLng;
	private static double addressLat, addressLong;
	private static String addressName;
	/**
	 * Address text taken from the "desc" extra of the last location fix; it stays null until a fix
	 * carries that extra.
	 */
	private String myAddress;
	/**
	 * Created only inside setUpMap, so if the map never became ready it stays null and the enable,
	 * disable and destroy calls skip it.
	 */
	private LocationManagerProxy mAMapLocManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_navigation);

		// title
		title = TextUtils.isEmpty(getIntent().getStringExtra("title")) ? getString(R.string.location) : getIntent().getStringExtra("title");
		NaviBarHelper navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);

		// root view
		View lhroot = findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);

		// set loading status
		loadingHelp.onLoading();

		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 获取地址名称与位置经纬度
		addressName = getIntent().getStringExtra("address");
		// Double.parseDouble throws on a missing or non-numeric extra, so the caller must pass
		// "latitude" and "longtitude" as numeric strings under exactly those keys.
		addressLat = Double.parseDouble(getIntent().getStringExtra("latitude"));
		addressLong = Double.parseDouble(getIntent().getStringExtra(
				"longtitude"));
		latLng = new LatLng(addressLat, addressLong);

		// 标签
		drivingButton = (Button) findViewById(R.id.btn_tab_driving);
		transitButton = (Button) findViewById(R.id.btn_tab_transit);
		walkButton = (Button) findViewById(R.id.btn_tab_walk);

		// 注册监听器
		findViewById(R.id.btn_company_location).setOnClickListener(this);
		findViewById(R.id.btn_current_location).setOnClickListener(this);
		findViewById(R.id.ibtn_roadsearch).setOnClickListener(this);
		drivingButton.setOnClickListener(this);
		transitButton.setOnClickListener(this);
		walkButton.setOnClickListener(this);
		
		
		// The map and its listeners are set up only when the fragment returned a map and
		// AMapUtil.checkReady accepts it; otherwise the map stays blank.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_location)).getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				setUpMap(addressName, latLng);
			}
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap(String titleText, LatLng moveLatLng) {
		// Skips the whole setup when there is nothing to show; for example, pressing the
		// current-location button before any fix arrives passes a null address and a null
		// position, so nothing changes.
		if (TextUtils.isEmpty(titleText) || moveLatLng == null) {
			return;
		}

		aMap.getUiSettings().setZoomControlsEnabled(false);

		// 当前位置
		mAMapLocManager = LocationManagerProxy.getInstance(this);

		aMap.setMyLocationEnabled(true);

		aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		// Each call registers the listeners again and re-creates the marker, so setUpMap can be
		// reused by the two location buttons to jump between points.
		addMarkersToMap(titleText, moveLatLng);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
	}

	/**
	 * 在地图上添加marker
	 * @param titleText
	 * @param moveLatLng
	 */
	private void addMarkersToMap(String titleText, LatLng moveLatLng) {
		mOptions = new MarkerOptions();
		mOptions.position(moveLatLng);
		mOptions.snippet(titleText);
		mOptions.icon(BitmapDescriptorFactory
				.defaultMarker(0.0F));

		// Clearing removes the previous marker and anything else drawn on the map, including a
		// route overlay from an earlier search.
		aMap.clear();
		marker = aMap.addMarker(mOptions);

		// Centres on the point at zoom level 14 without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(moveLatLng, 14));
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

		// 信息窗口的视图只加载一次，之后重复使用
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.marker, null);

		/**
		 * Both callbacks fill and return the same inflated view, and render reads the activity's
		 * marker field, which addMarkersToMap replaces on each call.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			// 当信息窗口需要改变时该方法被调用
			render(MapNavigationActivity.this.marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// 当地图或它相应的标记被点击时该方法被调用
			render(MapNavigationActivity.this.marker, mWindow);
			return mWindow;
		}

	}

	/**
	 * 地图加载完成时回调此函数
	 */
	@Override
	public void onMapLoaded() {
		// Posts the dismissal to the UI thread so the loading view is hidden safely whatever
		// thread delivers the map-loaded callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingHelp.dismiss();
			}
		});

	}

	/**
	 * 监听amap地图上拖动marker过程中的事件回调
	 */
	@Override
	public void onMarkerDrag(Marker marker) {
	}

	/**
	 * 监听amap地图上拖动marker的结束事件回调
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * 监听amap地图上拖动marker的开始事件回调
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * 监听amap地图上InfoWindow点击事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		LogDebugUtil.v("RECT", "onInfoWindowClick");
	}

	/**
	 * 监听amap地图上marker点击事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker click behaviour in place, so the info
		// window still opens.
		LogDebugUtil.v("RECT", "onInfoWindowClick");
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation();
	}

	@Override
	protected void onPause() {
		// Stops location updates before the activity leaves the foreground; onResume starts them
		// again.
		disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		// Unregisters this listener before destroying the manager, then drops the reference so
		// later enable or disable calls do nothing.
		if (null != mAMapLocManager) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When this activity is hosted inside a parent activity, back handling is delegated to the
		// parent and the exit animation is skipped.
		Activity parent = getParent();
		if (parent != null) {
			parent.onBackPressed();
		} else {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.right_out);
		}
	}

	@Override
	public void onLeftClick(View view) {
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View view) {
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadingHelp.dismiss();
	}

	/**
	 * 把marker的snippet显示到信息窗口上
	 */
	private void render(Marker marker, View view) {
		LogDebugUtil.v("RECT", "render");
		// The info window view is reused, so a null snippet must set empty text to avoid showing
		// the text of an earlier marker.
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.marker_text));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stores the fix as the route start point; the button handlers read it later, so only the
        // latest fix is kept.
        if (location != null) {
        	Double geoLat = location.getLatitude();
        	Double geoLng = location.getLongitude();
        	// 地址
    		Bundle locBundle = location.getExtras();
    		if (locBundle != null) {
    			myAddress = locBundle.getString("desc");
    		}
    		startLatLng = new LatLng(geoLat, geoLng);
        }
    }	


    public void enableMyLocation() {
        if (mAMapLocManager != null) {
            // Requests updates at most every 5000 ms and after 10 m of movement.
            mAMapLocManager.requestLocationUpdates(
                    "lbs", 5000, 10, this);
        }
    }

    public void disableMyLocation() {
        if (mAMapLocManager != null) {
        	mAMapLocManager.removeUpdates(this);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_roadsearch:
			// Routes from the last stored device position to the destination read in initView.
			LatLonPoint startPoint = AMapUtil.convertToLatLonPoint(startLatLng);
			LatLonPoint endPoint = AMapUtil.convertToLatLonPoint(latLng);
			searchRouteResult(startPoint, endPoint);
			break;
		case R.id.btn_tab_transit:
			// Selecting a tab only changes the mode and the button backgrounds; the next press of
			// the search button uses it.
			mode = 0;
			drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
			transitButton
					.setBackgroundResource(R.drawable.mode_transit_on);
			walkButton.setBackgroundResource(R.drawable.mode_walk_off);
			break;
		case R.id.btn_tab_driving:
			mode = 10;
			drivingButton.setBackgroundResource(R.drawable.mode_driving_on);
			transitButton.setBackgroundResource(R.drawable.mode_transit_off);
			walkButton.setBackgroundResource(R.drawable.mode_walk_off);			
			break;
		case R.id.btn_tab_walk:
			mode = 23;
			drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
			transitButton.setBackgroundResource(R.drawable.mode_transit_off);
			walkButton.setBackgroundResource(R.drawable.mode_walk_on);			
			break;
		case R.id.btn_company_location:
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap(addressName, latLng);
			}
			break;
		case R.id.btn_current_location:
			if (AMapUtil.checkReady(this, aMap)) {
				// Moves the marker to the device position, labelled with the address from the last
				// fix.
				setUpMap(myAddress, startLatLng);
			}
			break;			
		default:
			break;
		}
	}
	
//------------------------------------路径规划功能---------------------------------------------------
	// 路径规划第一步：定义搜索开始点startPoint和结束点endPoint
	// （实例化LatLonPoint(纬度,经度)）——调用searchRouteResult(startPoint,
	// endPoint)方法    
	public static final int ROUTE_SEARCH_RESULT = 2002; // 路径规划查找结果
	public static final int ROUTE_SEARCH_ERROR = 2004; // 路径规划查找错误信息
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {		
		// The dialog is cancelable, so the user can dismiss it while the search runs; the worker
		// thread checks for this.
		progDialog = ProgressDialog.show(this, null, "正在获取线路", true, true);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// 路径规划第三步：构造FromAndTo对象（实例化FromAndTo(startPoint,endPoint)）
				try {
					Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
					// 路径规划第四步：按当前选择的出行方式（mode）查找路径
					routeResult = Route.calculateRoute(getApplicationContext(),
							fromAndTo, mode);
					// 路径规划第五步：若有查询结果，将数据通过Handler传递到地图主界面显示
					if (progDialog.isShowing()) {
						if (routeResult != null && routeResult.size() > 0) {
							handler.sendMessage(Message.obtain(handler,
									ROUTE_SEARCH_RESULT));							
						}
					}
				} catch (AMapException e) {
					// A failed search sends the error text to the handler, which dismisses the
					// dialog and shows a toast.
					Message msg = new Message();
					msg.what = ROUTE_SEARCH_ERROR;
					msg.obj = e.getErrorMessage();				
					handler.sendMessage(msg);
					
				}
			}
		});
		t.start();
	}

	/**
	 * 获取路径规划各线路结果回调的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ROUTE_SEARCH_RESULT) {
				progDialog.dismiss();
				if (routeResult != null && routeResult.size() > 0) {
					// Only the first route in the result list is drawn.
					route = routeResult.get(0);
					if (route != null) {
						// Removes the previous route overlay before drawing the new one, so
						// repeated searches leave one route on the map.
						if (routeOverlay != null) routeOverlay.removeFromMap();
						routeOverlay = new RouteOverlay(
								getApplicationContext(), aMap, route);
						routeOverlay.addMarkerLine();
					}				
				}
			} else if (msg.what == ROUTE_SEARCH_ERROR) {
				progDialog.dismiss();
				Toast.makeText(getApplicationContext(), "请选择其他方式", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
