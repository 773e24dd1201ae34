/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding the menu (behind) and
 * the content (above). toggle/showContent show or hide the menu by moving the content aside to the
 * behind offset; with TOUCHMODE_FULLSCREEN a horizontal drag on the content slides it, and while the
 * menu is open a tap on the content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private boolean showing;
	private boolean dragging;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind);
		addView(above);
	}

	/** Puts the view above, as the content. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** Puts the view behind, as the menu. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** The open menu leaves this much of the content visible at the right. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
	}

	/** How much the menu is dimmed while the content covers it (0..1), seen during a drag. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void toggle() {
		show(!showing);
	}

	public void showContent() {
		show(false);
	}

	private void show(boolean menu) {
		showing = menu;
		dragging = false;
		behind.setVisibility(menu ? VISIBLE : GONE);
		slide(menu ? openWidth() : 0);
	}

	private int openWidth() {
		return Math.max(getWidth() - behindOffset, 0);
	}

	/** Moves the content x pixels to the right, uncovering the menu. */
	private void slide(float x) {
		int open = openWidth();
		x = Math.max(0, Math.min(x, open));
		above.setTranslationX(x);
		behind.setAlpha(open > 0 ? 1 - fadeDegree * (1 - x / open) : 1);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The open position depends on the width, so it is applied again after each layout.
		if (!dragging) {
			slide(showing ? openWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = (int) above.getTranslationX();
		if (shadow != null && edge > 0) {
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// With the menu open, a touch on the content belongs to the menu.
			return showing && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return showing || touchModeAbove == TOUCHMODE_FULLSCREEN;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				slide((showing ? openWidth() : 0) + ev.getX() - downX);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				show(above.getTranslationX() > openWidth() / 2f);
			} else if (showing && downX >= above.getTranslationX()) {
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			show(showing);
			return true;
		}
		return false;
	}

	/** A horizontal move past the touch slop starts a drag, only in TOUCHMODE_FULLSCREEN. */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			behind.setVisibility(VISIBLE);
		}
		return dragging;
	}
}
