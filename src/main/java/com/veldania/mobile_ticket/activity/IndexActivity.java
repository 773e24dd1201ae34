/*
 * Runs the app's main screen: a sliding left menu and one content area whose fragments are swapped
 * by menu and button clicks. Each content fragment is looked up by tag, added to R.id.content the
 * first time, and afterwards only hidden or shown, with contentFrag always holding the one
 * currently visible. Clicking the entry whose fragment is already visible refreshes or re-targets
 * it instead of switching. The menu's group and child clicks also keep the adapter's arrow
 * indicator and the last opened group in step, so the list stays in place when groups collapse.
 * The title bar shows either the app name or the selected entry's name.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veldania.caomengrong.R;
import com.veldania.mobile_ticket.fragment.ContactUsFragment;
import com.veldania.mobile_ticket.fragment.IndexFragment;
import com.veldania.mobile_ticket.fragment.MapLocationFragment;
import com.veldania.mobile_ticket.fragment.MenuListFragment;
import com.veldania.mobile_ticket.fragment.NewsCenterFragment;
import com.veldania.mobile_ticket.fragment.ProductCenterFragment;
import com.veldania.mobile_ticket.fragment.SpeedCallingFragment;
import com.veldania.model.LeftMenuCate;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;

public class IndexActivity extends SlidingFragmentActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {
	/** 应用类型固定值 */
	public static final String CATEGORY = "CATEGORY";
	/** 内容区菜单标题显示的位置 */
	public final static int CONTENT_MENU_TITLE = 0x0a;
	/** 左侧菜单页 */
	protected MenuListFragment menuFrag;
	/** 应用中心内容页 */
	protected Fragment contentFrag;
	/** 应用首页 */
	private IndexFragment indexFrag;
	/** Fragment 管理器 */
	private FragmentManager fragMng;
	/** 应用名称 */
	private String currentAppName;
	/** 标题栏 */
	private TextView tv_title;
	/** 拨号 */
	private String str_call;
	/** 地图 */
	private String str_map;
	/** 标记最后打开的是父级菜单位置,防止多次重复打开 */
	private int lastGroupClickPosition = -1;
	/** 标记最后打开的二级子类型，原因同上 */
	private int lastChildClickChild = -1;
	/** 退出APP按钮两次点击时间 */
	private long exitTime = 0;
	/** 第一次点击 */
	private boolean firstBack = true;

	/**
	 * Builds the sliding menu and commits the menu fragment and the home fragment as the first
	 * content; the two title strings are loaded for the call and map buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the menu fragment and the title view use it, so both start from an
		// empty name until saveAndChangeTitle supplies one.
		currentAppName = "";

		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		fragMng = getSupportFragmentManager();
		FragmentTransaction t = fragMng.beginTransaction();

		menuFrag = new MenuListFragment(currentAppName);
		// The home fragment is both the first content and the instance that the HOME group reuses,
		// so indexFrag must stay the same object.
		contentFrag = indexFrag = new IndexFragment(sm);
		t.replace(R.id.menu_frame, menuFrag);
		t.replace(R.id.content, indexFrag, IndexFragment.TAG);
		t.commit();

		findViewById(R.id.tv_menu).setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(currentAppName);

		str_call = getString(R.string.btn_label_call);
		str_map = getString(R.string.btn_label_map);
	}

	/**
	 * Reloads the menu data every time the screen comes back into view, before the superclass
	 * resumes.
	 */
	@Override
	protected void onResume() {
		menuFrag.loadOrHistoryData();
		super.onResume();
	}

	/**
	 * The menu button refreshes the menu and toggles it, the setting button opens settings, and
	 * any other clicked view acts as a content switch whose view tag is the fragment tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu: {
			menuFrag.loadOrHistoryData();
			getSlidingMenu().toggle();
		}
			break;
		case R.id.btn_setting: {
			Intent settingIntent = new Intent(this, SettingActivity.class);
			IntentHelper.startActivityWithAnim(this, settingIntent);
		}
			break;
		default: {
			String fragTag = (String) v.getTag();
			Fragment tempFrag = fragMng.findFragmentByTag(fragTag);

			// When the target is already showing, it is only reloaded if it supports ILoadData,
			// and no transaction is made.
			if (contentFrag == tempFrag) {
				if (tempFrag instanceof ILoadData) {
					((ILoadData) tempFrag).loadOrHistoryData();
				}
			} else {
				FragmentTransaction t = fragMng.beginTransaction();
				switch (v.getId()) {
				case R.id.btn_call: {
					changeTitle(-1, str_call);
					if (tempFrag == null) {
						tempFrag = new SpeedCallingFragment();
						t.add(R.id.content, tempFrag, fragTag);
					}
				}
					break;
				case R.id.btn_location: {
					changeTitle(-1, str_map);
					if (tempFrag == null) {
						tempFrag = new MapLocationFragment();
						t.add(R.id.content, tempFrag, fragTag);
					}
				}
					break;
				}
				// Hide and show in one commit keep every added fragment alive, so switching back
				// later reuses the same instance and its state.
				t.hide(contentFrag);
				t.show(tempFrag);
				t.commit();

				contentFrag = tempFrag;
			}
			getSlidingMenu().showContent();
		}
		}
	}

	/**
	 * The back key must be pressed twice within 2000 ms to exit. For example, presses at 0 and
	 * 1500 ms finish the activity and kill the process. If the second press comes at 2500 ms it
	 * only resets firstBack, with no toast, and the next press starts over with the toast. Returns
	 * true to consume the back key, and false for any other key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (firstBack) {
				Toast.makeText(getApplicationContext(),
						R.string.exit_app, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
				firstBack = false;
			} else {
				if (System.currentTimeMillis() - exitTime < 2000) {
					this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					firstBack = true;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Handles a click on a second-level entry, but only when the clicked view's tag is a
	 * LeftMenuCate. The entry itself is read from the adapter at the clicked position. Always
	 * returns true, so the list does no default handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Object obj = v.getTag();
		if (obj instanceof LeftMenuCate) {
			LeftMenuCate menuChild = (LeftMenuCate) parent
					.getExpandableListAdapter().getChild(groupPosition,
							childPosition);
			String fragTag = menuChild.getTagName();

			Fragment tempFrag = fragMng.findFragmentByTag(fragTag);
			changeTitle(-1, menuChild.name);

			// The same fragment is re-pointed at the new entry's source or category id rather than
			// recreated, since several children can share one fragment tag.
			if (contentFrag == tempFrag) {
				if (tempFrag instanceof NewsCenterFragment) {
					((NewsCenterFragment) tempFrag)
							.setOrUpdateSrc(menuChild.src);
				} else if (tempFrag instanceof ProductCenterFragment) {
					((ProductCenterFragment) tempFrag)
							.setOrUpdateCid(menuChild.id);
				}
			} else {
				FragmentTransaction t = fragMng.beginTransaction();

				if (tempFrag == null) {
					switch (menuChild.type) {
					case LeftMenuCate.NEWS: {
						tempFrag = new NewsCenterFragment(menuChild.src);
					}
						break;
					case LeftMenuCate.PRODUCTS: {
						tempFrag = new ProductCenterFragment(menuChild.id);
					}
						break;
					}
					t.add(R.id.content, tempFrag, fragTag);
				}

				t.hide(contentFrag);
				t.show(tempFrag);
				t.commit();

				contentFrag = tempFrag;
			}
			getSlidingMenu().showContent();

			if (parent.getExpandableListAdapter() instanceof MenuListFragment.MyExpandableListAdapter) {
				((MenuListFragment.MyExpandableListAdapter) parent.getExpandableListAdapter())
						.setIndicator(groupPosition, childPosition);// 改变箭头
				((MenuListFragment.MyExpandableListAdapter) parent.getExpandableListAdapter())
						.notifyDataSetChanged();
				// Remembering the group lets a later group click collapse it and decide on
				// repositioning.
				lastChildClickChild = childPosition;
				lastGroupClickPosition = groupPosition;
			}
		}
		return true;
	}

	/**
	 * Groups with children toggle open or shut. A group with no children closes the menu and opens
	 * its content fragment, reusing the home fragment for HOME. Returns true for LeftMenuCate tags
	 * so the list doesn't also toggle the group, and false otherwise.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		boolean result;
		Object obj = v.getTag();
		if (obj instanceof LeftMenuCate) {
			LeftMenuCate menuGroup = (LeftMenuCate) obj;
			boolean needSel = false;

			if (lastGroupClickPosition != groupPosition) {
				// Repositioning is checked only for a previous group that still exists in the
				// adapter; -1 (nothing opened yet) skips it.
				if (lastGroupClickPosition >= 0
						&& lastGroupClickPosition < parent
								.getExpandableListAdapter().getGroupCount()) {
					// 列表已滚过上次展开的分组时，折叠后需重新定位到所点分组
					long firstPosition = parent.getExpandableListPosition(parent
							.getFirstVisiblePosition());
					int firstChildPos = ExpandableListView
							.getPackedPositionChild(firstPosition);
					int firstGroupPos = ExpandableListView
							.getPackedPositionGroup(firstPosition);

					int childCount = ((MenuListFragment.MyExpandableListAdapter) parent
							.getExpandableListAdapter())
							.getChildrenCount(lastGroupClickPosition);
					int gap = groupPosition - lastGroupClickPosition;

					// needSel is set when the clicked group lies below the last opened one, the
					// list has scrolled into that group's children, and the gap is smaller than
					// its child count. Collapsing it then removes rows above the target. Example:
					// last group 2 with 10 children, first visible row is its child 3, click on
					// group 4. The gap is 2 and 2 < 10, so after collapsing, setSelectedGroup
					// brings group 4 back into view.
					if (gap > 0 && firstGroupPos >= lastGroupClickPosition) {
						if (!(firstGroupPos == lastGroupClickPosition && firstChildPos == -1)) {
							if (gap < childCount) {
								needSel = true;
							}
						}
					}
				}
				if (parent.isGroupExpanded(lastGroupClickPosition)) {
					parent.collapseGroup(lastGroupClickPosition);
				}
			}
			// The group has children, so it only toggles its own expansion; no content switch
			// happens.
			if (menuGroup.size() > 0) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition);
				}
				lastGroupClickPosition = groupPosition;
				if (needSel) {
					parent.setSelectedGroup(groupPosition);
				}
				result = true;
			} else {
				getSlidingMenu().showContent();
				if (parent.getExpandableListAdapter() instanceof MenuListFragment.MyExpandableListAdapter
						&& lastGroupClickPosition != groupPosition) {
					// Only when a different group was chosen does the indicator move, with -2
					// meaning no child is selected.
					lastChildClickChild = -2;
					((MenuListFragment.MyExpandableListAdapter) parent
							.getExpandableListAdapter()).setIndicator(
							groupPosition, lastChildClickChild);// 改变箭头
					((MenuListFragment.MyExpandableListAdapter) parent
							.getExpandableListAdapter()).notifyDataSetChanged();
				}
				parent.expandGroup(groupPosition);
				if (needSel) {
					parent.setSelectedGroup(groupPosition);
				}
				lastGroupClickPosition = groupPosition;

				String fragTag = menuGroup.getTagName();
				// HOME makes changeTitle show the app name instead of the group name.
				changeTitle(menuGroup.type, menuGroup.name);

				Fragment tempFrag = fragMng.findFragmentByTag(fragTag);
				if (contentFrag == tempFrag) {
					if (tempFrag instanceof NewsCenterFragment) {
						((NewsCenterFragment) tempFrag)
								.setOrUpdateSrc(menuGroup.src);
					} else if (tempFrag instanceof ProductCenterFragment) {
						((ProductCenterFragment) tempFrag)
								.setOrUpdateCid("");
					} else if (tempFrag instanceof ILoadData) {
						((ILoadData) tempFrag).loadOrHistoryData();
					}
				} else {
					FragmentTransaction t = fragMng.beginTransaction();

					if (tempFrag == null) {
						switch (menuGroup.type) {
						case LeftMenuCate.NEWS: {
							tempFrag = new NewsCenterFragment(menuGroup.src);
						}
							break;
						case LeftMenuCate.PRODUCTS: {
							tempFrag = new ProductCenterFragment();
						}
							break;
						case LeftMenuCate.CONTACT: {
							tempFrag = new ContactUsFragment();
						}
							break;
						case LeftMenuCate.HOME: {
							tempFrag = indexFrag;
						}
							break;
						}
						t.add(R.id.content, tempFrag, fragTag);
					}

					t.hide(contentFrag);
					t.show(tempFrag);
					t.commit();

					contentFrag = tempFrag;
				}
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * HOME swaps in the app name; otherwise value must be non-null. The text is set only when it
	 * changes.
	 */
	public void changeTitle(int type, String value) {
		// 首页类型显示应用名称
		if (type == LeftMenuCate.HOME) {
			value = currentAppName;
		}
		if (!value.equals(tv_title.getText())) {
			tv_title.setText(value);
		}
	}

	/**
	 * A null or empty name is stored as an empty string, and nothing happens if it is unchanged.
	 * The title bar is only rewritten while the home fragment is showing, because other fragments
	 * show their own entry names there. The menu title is updated in every case.
	 */
	public void saveAndChangeTitle(String appName) {
		if (TextUtils.isEmpty(appName)) {
			appName = "";
		}
		if (!appName.equals(currentAppName)) {
			if (contentFrag instanceof IndexFragment) {
				tv_title.setText(appName);
			}
			menuFrag.changeMenuTitle(appName);
			currentAppName = appName;
		}
	}
}
