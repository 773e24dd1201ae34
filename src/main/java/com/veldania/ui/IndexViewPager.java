/*
 * Lets a ViewPager sit inside a SlidingMenu: from the down event of a gesture on the pager until
 * its up or cancel, the menu's swipe on the content is turned off, then full-screen swiping is
 * turned back on, so paging swipes do not drag the menu. Interception and touch handling both
 * switch the mode, as an event may reach either.
 */
package com.veldania.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.util.LogDebugUtil;

public class IndexViewPager extends ViewPager {
	/**
	 * When null, touches go straight to ViewPager's own handling.
	 */
	private SlidingMenu slidingMenu;

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexViewPager(Context context) {
		super(context);
	}

	public void setSlidingIntercept(SlidingMenu sm) {
		slidingMenu = sm;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
	        // 让两套手势在slidemenu中不冲突：按下时关闭菜单手势，抬起或取消时恢复
	        if(slidingMenu != null){
	            // ACTION_MASK drops the pointer index so the switch sees the base action.
	            switch(ev.getAction() & MotionEvent.ACTION_MASK){
	                case MotionEvent.ACTION_DOWN:
	                    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    break;
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                    LogDebugUtil.v("TYPE", "pager >>> up " + ev.getAction());
	                    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	                    break;
	            }
	        }
	        // The result is ViewPager's own; the mode change never consumes the event.
	        return super.onInterceptTouchEvent(ev);
	    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slidingMenu != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LogDebugUtil.v("TYPE", "pager up" + ev.getAction());
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

}
