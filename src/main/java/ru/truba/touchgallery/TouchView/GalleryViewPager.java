/*
 * ViewPager that shares touches with the zoomable image in mCurrentView, which must be set before
 * any touch arrives. The pager pages only when the image allows it, or when the image sits at an
 * edge and the finger moves toward the neighbouring page; otherwise the image keeps the gesture.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	public TouchImageView mCurrentView;
	PointF last;


	public GalleryViewPager(Context context, AttributeSet atr) {
		super(context, atr);
	}

	public GalleryViewPager(Context context) {
		super(context);

	}

	private float[] handleMotionEvent(MotionEvent ev) {
		// Returns the first pointer's (dx, dy) offset from the ACTION_DOWN point for move and up
		// events, and null otherwise, down included.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				last = new PointF(ev.getX(0), ev.getY(0));
				return null;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				PointF curr = new PointF(ev.getX(0), ev.getY(0));
				return new float[]{curr.x - last.x, curr.y - last.y};

			default:
				return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// ACTION_UP is passed to ViewPager once here, so it can end a drag and settle on a page
		// even if the checks below refuse the event.
		if ((ev.getAction() & MotionEvent.ACTION_MASK)
				== MotionEvent.ACTION_UP) {
			super.onTouchEvent(ev);
		}

		boolean result = false;
		float[] difference = handleMotionEvent(ev);

		if (mCurrentView.pagerCanScroll()) {
			result = super.onTouchEvent(ev);
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			result = super.onTouchEvent(ev);
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			result = super.onTouchEvent(ev);
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean result = false;

		if ( (ev.getAction() & MotionEvent.ACTION_MASK)
				== MotionEvent.ACTION_UP)
		{
			// ViewPager's exceptions are caught and printed, so a failing event yields false
			// instead of crashing.
			try {
				super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		float[] difference = handleMotionEvent(ev);

		if (mCurrentView.pagerCanScroll())
		{
			try {
				result = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			try {
				result = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
