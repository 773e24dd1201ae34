/*
 * Shows a side menu as an expandable list of categories, with product categories nested under the
 * first product group. Two requests run together, one for the category groups and one for the
 * product categories; either answer may come first, and the adapter reattaches products after
 * each. Two idle flags, one per request, keep a new pair from starting until both answers are in.
 * A constructor can pre-fill the categories, and then a request is made only when the category
 * cache has expired. Group, child, settings and footer clicks go to the host activity when it
 * implements the matching listener.
 */
package com.veldania.mobile_ticket.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.model.LeftMenuCate;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.CharTextView;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListFragment extends Fragment implements ILoadData, LoadingHelp.LoadingClickListener {

	private FragmentActivity mContext;
	private ExpandableListView list_menu;
	private LayoutInflater mInflater;
	private AQuery aquery;
	private TextView menu_title;
	private LoadingHelp loadingHelp;
	/**
	 * Covers the category request; isInnerIdle covers the product request. Both must be true to
	 * send a new pair.
	 */
	private boolean isOuterIdle;
	private boolean isInnerIdle;
	private String currentAppName;
	private MyExpandableListAdapter mAdapter;
	private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();

	public MenuListFragment() {
	}

	public MenuListFragment(String currentAppName) {
		this.currentAppName = currentAppName;
	}

	/**
	 * Pre-fills cates from a JSON array string. On a parse error, the entries read before the bad
	 * element are kept. While cates is non-empty and the cache has not expired, loadOrHistoryData
	 * makes no request and shows cates as they are.
	 */
	public MenuListFragment(String cate, String currentAppName) {
		this.currentAppName = currentAppName;
		try {
			JSONArray jsonArray = new JSONArray(cate);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject cateObj = jsonArray.getJSONObject(i);
				LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
				cates.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContext = getActivity();
		View root = inflater.inflate(R.layout.menu_main, null);
		View lhroot = root.findViewById(R.id.load_root);
		lhroot.setBackgroundResource(R.color.list_group);
		loadingHelp = new LoadingHelp(lhroot, this);

		list_menu = (ExpandableListView) root.findViewById(R.id.list_menu);

		View footer = inflater.inflate(R.layout.menu_footer, null);
		list_menu.addFooterView(footer);

		// If the host is not an OnClickListener, the settings and footer buttons get no listener
		// and their tags are not set.
		if (getActivity() instanceof View.OnClickListener) {
			root.findViewById(R.id.btn_setting).setOnClickListener((View.OnClickListener) getActivity());
			View btn_call = footer.findViewById(R.id.btn_call);
			btn_call.setOnClickListener((View.OnClickListener) getActivity());
			// The tag carries the target fragment's TAG, the name it is added under.
			btn_call.setTag(SpeedCallingFragment.TAG);
			View btn_location = footer.findViewById(R.id.btn_location);
			btn_location.setOnClickListener((View.OnClickListener) getActivity());
			btn_location.setTag(MapLocationFragment.TAG);
		}

		menu_title = (TextView) root.findViewById(R.id.menu_title);
		menu_title.setText(currentAppName);
		// The adapter must be built here, after mContext is set, because its field initializers
		// load drawables through mContext.
		mAdapter = new MyExpandableListAdapter();
		list_menu.setAdapter(mAdapter);
		aquery = new AQuery(getActivity());
		return root;
	}

	/**
	 * Indices of -1 match no position, so after this call no group or child is highlighted.
	 */
	public void changeMenuState(int groupPosition) {
		list_menu.collapseGroup(groupPosition);
		mAdapter.setIndicator(-1, -1);
		mAdapter.notifyDataSetChanged();
	}

	public void changeMenuTitle(String appName) {
		currentAppName = appName;
		menu_title.setText(currentAppName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof ExpandableListView.OnChildClickListener)
			list_menu.setOnChildClickListener((ExpandableListView.OnChildClickListener) getActivity());
		
		if (getActivity() instanceof ExpandableListView.OnGroupClickListener)
			list_menu.setOnGroupClickListener((ExpandableListView.OnGroupClickListener)getActivity());
			
		isOuterIdle = true;
		isInnerIdle = true;
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {
		// A request is needed when nothing is pre-filled or the category cache has expired;
		// otherwise the stored categories are used.
		if (cates.size() <= 0 || AQueryHelper.isCacheExpire(UrlConfig.CATEGORY_URL)) {
			if (mAdapter.getGroupCount() <= 0)
				loadingHelp.onLoading();
			// If either request is still pending, the loading view may appear but no new pair is
			// sent.
			if (isOuterIdle && isInnerIdle) {
				isOuterIdle = false;
				isInnerIdle = false;
				AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CATEGORY_URL, this, false);
				AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CATEGORY_PROD_URL, this, false);
			}
		} else if (mAdapter.getGroupCount() <= 0) {
			// A list pre-filled by the constructor is shown without a request.
			loadingHelp.dismiss();
			mAdapter.setData(cates);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		if (UrlConfig.CATEGORY_URL.equals(url)) {
			if (status.getCode() != 200) {
				// A failed answer only shows the error view when no groups are on screen; existing
				// groups stay.
				if (mAdapter.getGroupCount() <= 0)
					loadingHelp.onError();
			} else {
				loadingHelp.dismiss();
				try {
					String cate = FileUtils.readDataFromFile(cacheFile);
					JSONArray jsonArray = new JSONArray(cate);
					// Cleared only after the array parses, so an unreadable body leaves the old
					// entries; a bad element midway leaves those read before it.
					cates.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject cateObj = jsonArray.getJSONObject(i);
						LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
						cates.add(category);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached even after a parse error, so a partly read list is still shown.
				mAdapter.setData(cates);
			}
			// Any answer for this URL, success or failure, frees the category side.
			isOuterIdle = true;
		}
		if (UrlConfig.CATEGORY_PROD_URL.equals(url)) {
			// A failed product answer changes nothing on screen; groups keep their earlier
			// children.
			if (status.getCode() == 200) {
				try {
					String prod = FileUtils.readDataFromFile(cacheFile);
					// The product answer is an object whose "cates" field holds the array, unlike
					// the category answer, which is a bare array.
					JSONArray jsonArray = new JSONObject(prod).getJSONArray("cates");
					List<LeftMenuCate> prodCate = new ArrayList<LeftMenuCate>(jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject cateObj = jsonArray.getJSONObject(i);
						LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
						// Forced to PRODUCTS, whatever the server sent.
						category.type = LeftMenuCate.PRODUCTS;
						prodCate.add(category);
					}
					mAdapter.setProdCate(prodCate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isInnerIdle = true;
		}
	}


	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	/**
	 * Groups come from data and children from each group's own list; the two indicators mark which
	 * group and child are drawn highlighted.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {


		/**
		 * Both indicators start at 0. If no group is HOME, group 0 and its first child show as
		 * selected until setIndicator is called.
		 */
		private int groupIndicator;
		private int childIndicator;
		/**
		 * The search for the home group runs only on the first setData; later calls keep the
		 * current indicators.
		 */
		private boolean isInit = true;
		private List<LeftMenuCate> data = new ArrayList<LeftMenuCate>();
		/**
		 * Kept so that a later setData can reattach the products to the new groups.
		 */
		private List<LeftMenuCate> mProdCate = new ArrayList<LeftMenuCate>();

		/**
		 * One instance of each typed icon is shared by every group row of that type, so setLevel
		 * on it affects all those rows; the generic icon is loaded and mutated per row.
		 */
		private Drawable prodDraw = mContext.getResources().getDrawable(R.drawable.icon_product_center_selector);
		private Drawable newsDraw = mContext.getResources().getDrawable(R.drawable.icon_news_center_selector);
		private Drawable homeDraw = mContext.getResources().getDrawable(R.drawable.icon_home_selector);
		private Drawable contactDraw = mContext.getResources().getDrawable(R.drawable.icon_contact_selector);

		public void setIndicator(int groupPosition, int childPosition) {
			groupIndicator = groupPosition;
			childIndicator = childPosition;
		}

		public LeftMenuCate getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).getChild(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).size();
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_child, parent, false);
			}

			// A childIndicator of -1, as set when the home group is chosen, leaves every child
			// unhighlighted.
			if ((groupPosition == groupIndicator) && (childPosition == childIndicator)) {
				convertView.setBackgroundResource(R.color.list_child_selected);
			} else {
				convertView.setBackgroundResource(R.color.list_child_normal);
			}

			LeftMenuCate leftMenuChild = getChild(groupPosition, childPosition);
			CharTextView textView = (CharTextView) convertView.findViewById(R.id.tv_child_title);
			textView.setChars(leftMenuChild.name);
			// The model is stored as the tag so a click handler can read it from the view.
			convertView.setTag(leftMenuChild);
			return convertView;
		}

		public LeftMenuCate getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		public int getGroupCount() {
			return data.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_group, parent, false);
			}

			LeftMenuCate leftMenuGroup = getGroup(groupPosition);
			CharTextView tv_group_title = (CharTextView) convertView.findViewById(R.id.tv_group_title);
			tv_group_title.setChars(leftMenuGroup.name);
			ImageView iv_group_icon = (ImageView) convertView.findViewById(R.id.iv_group_icon);
			Drawable icon;
			// An isdef of 0 gives the generic icon whatever the type.
			if (leftMenuGroup.isdef == 0) {
				icon = mContext.getResources().getDrawable(R.drawable.icon_other_selector).mutate();
			} else {
				switch (leftMenuGroup.type) {
				case LeftMenuCate.NEWS:
					icon = newsDraw;
					break;
				case LeftMenuCate.PRODUCTS:
					icon = prodDraw;
					break;
				case LeftMenuCate.CONTACT:
					icon = contactDraw;
					break;
				case LeftMenuCate.HOME:
					icon = homeDraw;
					break;
				default:
					icon = mContext.getResources().getDrawable(R.drawable.icon_other_selector).mutate();
					break;
				}
			}
			iv_group_icon.setImageDrawable(icon);
			ImageView iv_group_indicator = (ImageView) convertView.findViewById(R.id.iv_group_indicator);
			// Groups with children show an arrow and are highlighted only when they are the
			// indicator group; expanding alone does not highlight them.
			if (leftMenuGroup.size() > 0) {
				if (iv_group_indicator.getVisibility() == View.GONE) {
					iv_group_indicator.setVisibility(View.VISIBLE);
				}
				if (isExpanded) {
					iv_group_indicator.setImageResource(R.drawable.index_icon_down_white);
				} else {
					iv_group_indicator.setImageResource(R.drawable.index_icon_right_white);
				}
				if (groupIndicator == groupPosition) {
					tv_group_title.setCharsColor(0xff63b3e1);
					// Level 1 for the highlighted row, level 0 otherwise.
					icon.setLevel(1);
					if (isExpanded) {
						iv_group_indicator.setImageResource(R.drawable.index_icon_down);
					} else {
						iv_group_indicator.setImageResource(R.drawable.index_icon_right);
					}
				} else {
					tv_group_title.setCharsColor(0xfff3f3f3);
					icon.setLevel(0);
				}
			} else {
				if (iv_group_indicator.getVisibility() == View.VISIBLE) {
					iv_group_indicator.setVisibility(View.GONE);
				}
				// Groups without children are highlighted when expanded or when they are the
				// indicator group.
				if (isExpanded || groupIndicator == groupPosition) {
					tv_group_title.setCharsColor(0xff63b3e1);
					icon.setLevel(1);
				} else {
					tv_group_title.setCharsColor(0xfff3f3f3);
					icon.setLevel(0);
				}

			}
			convertView.setTag(leftMenuGroup);
			return convertView;
		}


		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void setProdCate(List<LeftMenuCate> prodCate) {
			mProdCate = prodCate;
			inflateProd();

		}

		// Attaches the product categories as children of the first product group.
		private void inflateProd() {
			// Only the first PRODUCTS group receives the products. An empty product list leaves
			// groups unchanged, but the list is still refreshed.
			if (data != null && mProdCate != null && mProdCate.size() > 0) {
				for (LeftMenuCate child : data) {
					if (child.type == LeftMenuCate.PRODUCTS) {
						// The group receives the same list object that the adapter holds in
						// mProdCate.
						child.setChild(mProdCate);
						break;
					}
				}
			}
			notifyDataSetChanged();
		}

		public void setData(List<LeftMenuCate> cate) {
			// The adapter keeps the caller's list itself, so clearing or refilling cates in the
			// fragment changes these groups directly.
			data = cate;
			if (isInit) {
				// Initially highlight the home group.
				for (int i = 0; i < data.size(); i++) {
					LeftMenuCate temp = data.get(i);
					if (temp.type == LeftMenuCate.HOME) {
						groupIndicator = i;
						childIndicator = -1;
						break;
					}
				}
				isInit = false;
			}
			// Reattaching here covers a product answer that arrived before the groups.
			inflateProd();
		}
	}

}
