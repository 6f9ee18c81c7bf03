/*
 * Gallery subclass that adds pinch zoom and panning to the selected child by changing that view's
 * scale and translation, and moves one item per fling. A ScaleGestureDetector sees every touch
 * first; while it is scaling or two fingers are down, Gallery gets no event. Zoom lives only on
 * the selected view, so isZoomed decides whether a drag pans the image or scrolls the gallery.
 * Each key-driven item change resets it.
 */
package tsou.lib.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * 详情页多图预览的画廊：一次滑动翻一张，两指缩放当前图片，放大后拖动查看图片各处
 */
public class MyGallery extends Gallery {
	private static final float MAX_SCALE = 3f;
	private ScaleGestureDetector mScaleDetector;

	public MyGallery(Context context) {
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				View view = getSelectedView();
				if (view != null) {
					// Multiplies the current scale by the gesture factor and clamps it to 1–3; for
					// example 2.5 × 1.5 = 3.75 becomes 3.
					float scale = Math.max(1f, Math.min(MAX_SCALE, view.getScaleX() * detector.getScaleFactor()));
					view.setScaleX(scale);
					view.setScaleY(scale);
					// Back at scale 1, any pan offset is cleared so the image sits centred again.
					if (scale == 1f) {
						view.setTranslationX(0);
						view.setTranslationY(0);
					}
				}
				return true;
			}
		});
	}

	private boolean isZoomed() {
		View view = getSelectedView();
		return view != null && view.getScaleX() > 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Returning here keeps Gallery from scrolling while two fingers pinch.
		if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!isZoomed()) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		// 放大时拖动图片，不超出图片边缘
		View view = getSelectedView();
		// Scaled by s about its centre, a view overhangs each side by width × (s − 1) / 2; a
		// 400-pixel-wide view at scale 2 may move between −200 and 200.
		float maxX = view.getWidth() * (view.getScaleX() - 1) / 2;
		float maxY = view.getHeight() * (view.getScaleY() - 1) / 2;
		// Scroll distance is the old position minus the new one, so subtracting it moves the image
		// along with the finger.
		view.setTranslationX(Math.max(-maxX, Math.min(maxX, view.getTranslationX() - distanceX)));
		view.setTranslationY(Math.max(-maxY, Math.min(maxY, view.getTranslationY() - distanceY)));
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!isZoomed()) {
			// The fling becomes one left or right key step, so the gallery moves by exactly one
			// item whatever the speed. A rightward fling (positive velocityX) goes to the previous
			// item; when zoomed, the fling is consumed and nothing moves.
			onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Resets the current view's zoom and pan before any key-driven move, so the image left
		// behind is not still enlarged.
		View view = getSelectedView();
		if (view != null) {
			view.setScaleX(1f);
			view.setScaleY(1f);
			view.setTranslationX(0);
			view.setTranslationY(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
