/*
 * Exercises the side menu of the home screen and the content it opens. home() starts IndexActivity
 * and waits until the menu holds four groups, with two product categories under group 2. tap,
 * click and shown then drive the menu and check which tagged fragment is visible, and the news and
 * product tests reuse them. The tests cover which fragment and title each menu entry and footer
 * button brings up, and collapsing with changeMenuState. They also cover how product categories
 * are attached to product groups, and a menu built from a string given to the constructor.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.SettingActivity;
import com.veldania.model.LeftMenuCate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MenuListFragmentTest extends PortalTestBase {

	/** The home screen as the splash opens it, once the menu and its product categories are in. */
	static IndexActivity home() throws Exception {
		IndexActivity a = start(IndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		ExpandableListView list = menu(a);
		// Four groups plus two children under group 2 show that both the menu and its product
		// categories have arrived; those children are Toys and Books.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4
				&& list.getExpandableListAdapter().getChildrenCount(2) == 2);
		return a;
	}

	static ExpandableListView menu(IndexActivity a) {
		return (ExpandableListView) a.findViewById(R.id.list_menu);
	}

	/** Taps a group row (child -1) or a child row of the menu as a touch on the list does. */
	static void tap(IndexActivity a, int group, int child) {
		ExpandableListView list = menu(a);
		// getFlatListPosition turns the packed position into the row index the list adapter uses,
		// which depends on what is expanded; e.g. with group 1 expanded holding two children,
		// child (1,1) is flat row 3.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		// performItemClick goes through the list's own click handling, so expand, collapse and the
		// menu's listener all run as they would for a touch.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, list.getItemIdAtPosition(flat));
		// Idling the main looper runs the posted fragment transactions and UI work before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content fragment with the tag, asserted on screen. */
	static Fragment shown(IndexActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// The tag is the assertion message, so a failure names the screen that is not visible.
		assertTrue(tag, f.isVisible());
		return f;
	}

	static String title(IndexActivity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	static void click(IndexActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuListsCategoriesAndOpensContent() throws Exception {
		IndexActivity a = home();
		waitFor(() -> "Test Portal".equals(title(a)));
		ExpandableListView list = menu(a);
		LeftMenuCate books = (LeftMenuCate) list.getExpandableListAdapter().getChild(2, 1);
		assertEquals("Books", books.name);
		assertEquals(2, books.type);

		// tv_menu toggles the parent of the menu frame between visible and gone.
		View behind = (View) a.findViewById(R.id.menu_frame).getParent();
		click(a, R.id.tv_menu);
		assertEquals(View.VISIBLE, behind.getVisibility());
		click(a, R.id.tv_menu);
		assertEquals(View.GONE, behind.getVisibility());

		click(a, R.id.tv_menu);
		// Group 3 has no children, so tapping it opens its content at once and hides the menu.
		tap(a, 3, -1);
		Fragment contact = shown(a, "LeftMenuCate30");
		assertTrue(contact instanceof ContactUsFragment);
		assertEquals("Contact", title(a));
		assertEquals(View.GONE, behind.getVisibility());
		tap(a, 1, -1); // a group with children only expands
		assertTrue(list.isGroupExpanded(1));
		tap(a, 1, 1);
		assertTrue(shown(a, "LeftMenuCate10") instanceof NewsCenterFragment);
		assertEquals("All", title(a));
		tap(a, 2, -1);
		// Expanding group 2 collapses group 1, which was open.
		assertFalse(list.isGroupExpanded(1));
		tap(a, 2, 0);
		assertTrue(shown(a, "LeftMenuCate20") instanceof ProductCenterFragment);
		assertEquals("Toys", title(a));
		tap(a, 0, -1);
		assertTrue(shown(a, "IndexFragment") instanceof IndexFragment);
		assertEquals("Test Portal", title(a));

		click(a, R.id.btn_call);
		assertTrue(shown(a, "SpeedCallingFragment") instanceof SpeedCallingFragment);
		assertEquals(a.getString(R.string.btn_label_call), title(a));
		click(a, R.id.btn_location);
		assertTrue(shown(a, MapLocationFragment.TAG) instanceof MapLocationFragment);
		assertEquals(a.getString(R.string.btn_label_map), title(a));
		tap(a, 3, -1); // hidden, not replaced: the first contact screen comes back
		assertSame(contact, shown(a, "LeftMenuCate30"));
		click(a, R.id.btn_setting);
		// Settings is a separate activity, so it is checked through the next started intent and
		// not through a fragment tag.
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeMenuStateCollapsesAndClearsTheSelection() throws Exception {
		IndexActivity a = home();
		ExpandableListView list = menu(a);
		tap(a, 2, -1);
		tap(a, 2, 0);
		// The selected child row is drawn in list_child_selected; changeMenuState(2) must collapse
		// group 2 and return that row to list_child_normal.
		assertEquals(a.getColor(R.color.list_child_selected), childColor(list, 2, 0));
		MenuListFragment menu = (MenuListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		menu.changeMenuState(2);
		assertFalse(list.isGroupExpanded(2));
		assertEquals(a.getColor(R.color.list_child_normal), childColor(list, 2, 0));
	}

	private static int childColor(ExpandableListView list, int group, int child) {
		// A new child view from the adapter, with no view to reuse, shows the colour the adapter
		// assigns now, whatever rows are laid out.
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void productCategoriesGoToTheFirstProductGroupInEitherOrder() throws Exception {
		MenuListFragment.MyExpandableListAdapter ad = (MenuListFragment.MyExpandableListAdapter) menu(home()).getExpandableListAdapter();
		LeftMenuCate toys = new LeftMenuCate("1", "Toys", 2, "", 1);
		ad.setProdCate(new ArrayList<LeftMenuCate>(Arrays.asList(toys)));
		LeftMenuCate first = new LeftMenuCate("5", "P", 2, "", 1);
		LeftMenuCate second = new LeftMenuCate("6", "Q", 2, "", 1);
		// The categories were set before the data; first is the first item of type 2, so it gets
		// Toys, while second, also type 2, gets none.
		ad.setData(new ArrayList<LeftMenuCate>(Arrays.asList(new LeftMenuCate("1", "Home", 4, "", 1), first, second)));
		assertEquals(toys, first.getChild(0));
		assertEquals(0, second.size());
		// An empty category list set later leaves the already attached child in place.
		ad.setProdCate(new ArrayList<LeftMenuCate>());
		assertEquals(toys, first.getChild(0));
	}

	@Test
	public void aPrefilledMenuShowsWithoutARequestWhileTheCacheIsFresh() throws Exception {
		// A fresh cache file for the category URL lets the fragment show the menu passed to its
		// constructor without a request, so the loading view stays gone.
		File cache = AQUtility.getCacheFile(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), UrlConfig.CATEGORY_URL);
		Files.write(cache.toPath(), "[]".getBytes());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MenuListFragment f = new MenuListFragment("[{\"name\":\"Home\",\"type\":4}]", "App");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.list_menu);
		assertEquals("Home", ((LeftMenuCate) list.getExpandableListAdapter().getGroup(0)).name);
		assertEquals(View.GONE, f.getView().findViewById(R.id.load_root).getVisibility());
	}
}
