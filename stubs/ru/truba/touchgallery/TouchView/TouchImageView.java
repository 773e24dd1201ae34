/*
 * Stand-in for TouchGallery's TouchImageView: an ImageView that fits its image and zooms it with a
 * pinch (1x to 3x) and pans it with one finger while zoomed. An unzoomed image lets the pager
 * scroll; a zoomed one lets it only past the edge the image has reached (onLeftSide, onRightSide).
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 3f;

	/** The image's left (right) edge is at the view's left (right) edge or inside it. */
	public boolean onLeftSide = true, onRightSide = true;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	/** Zoom over the fitted size. */
	private float zoom = 1f;
	/** Where the image's top left corner is drawn. */
	private float left, top;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
				// The point under the fingers stays where it is.
				float factor = newZoom / zoom;
				left = detector.getFocusX() - (detector.getFocusX() - left) * factor;
				top = detector.getFocusY() - (detector.getFocusY() - top) * factor;
				zoom = newZoom;
				fit();
				return true;
			}
		});
	}

	public boolean pagerCanScroll() {
		return zoom == 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the ImageView constructor too, before this class has set up.
		if (matrix != null) {
			zoom = 1f;
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoom > 1f && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				left += ev.getX() - lastX;
				top += ev.getY() - lastY;
				fit();
			}
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		}
		return true;
	}

	/**
	 * Scales the image to fit the view times the zoom; an image smaller than the view is centred,
	 * a larger one is kept covering it. Then updates the side flags.
	 */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight()) * zoom;
		float width = d.getIntrinsicWidth() * scale, height = d.getIntrinsicHeight() * scale;
		left = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(left, 0));
		top = height <= getHeight() ? (getHeight() - height) / 2 : Math.max(getHeight() - height, Math.min(top, 0));
		onLeftSide = left >= 0;
		onRightSide = left + width <= getWidth() + 0.5f;
		matrix.setScale(scale, scale);
		matrix.postTranslate(left, top);
		setImageMatrix(matrix);
	}
}
