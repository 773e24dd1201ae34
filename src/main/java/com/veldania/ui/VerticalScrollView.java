package com.veldania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Like IndexViewPager: while a gesture is inside the scroll view the SlidingMenu's above-view
 * touch mode is off, and it comes back on up or cancel.
 */
public class VerticalScrollView extends ScrollView {
	private SlidingMenu slidingMenu;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context) {
		super(context);
	}

	public void setSlidingIntercept(SlidingMenu sm) {
		slidingMenu = sm;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switchTouchMode(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once the scroll view owns the gesture, onInterceptTouchEvent is no longer called.
		switchTouchMode(ev);
		return super.onTouchEvent(ev);
	}

	private void switchTouchMode(MotionEvent ev) {
		if (slidingMenu != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			}
		}
	}
}
