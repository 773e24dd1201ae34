/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support-v4 FragmentActivity
 * whose window content is a SlidingMenu from onCreate on; setContentView puts the content above,
 * setBehindContentView puts the menu behind, so findViewById and the fragment manager find the ids
 * of both layouts.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
