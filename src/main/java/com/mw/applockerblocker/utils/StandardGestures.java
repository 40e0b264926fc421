/*
 * Turns touches on one view into panning, pinch-zoom and double-tap-to-hide. onTouch records the
 * touched view and feeds each event to both a GestureDetector and a ScaleGestureDetector, which
 * call back into this object. Every callback uses that stored view, so onTouch must run before any
 * of them. The scale and scroll callbacks share the accumulated scale factor and the inScale flag,
 * and isWorking decides whether touches are reported as consumed.
 */
package com.mw.applockerblocker.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

public class StandardGestures implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {
    String Tag = "LockNBlock_StandartGestures";
    private GestureDetector gesture;
    private ScaleGestureDetector gestureScale;
    ResizeInterface resizeInterface;
    private View view;
    private boolean inScale;

    private float scaleFactor = 1;

    private boolean isWorking = false;

    public StandardGestures(Context context) {
        gesture = new GestureDetector(context, this);
        gestureScale = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Hides with GONE rather than INVISIBLE, so the view also stops taking layout space.
        this.view.setVisibility(View.GONE);
        return isWorking;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return isWorking;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor accumulates across gestures and is floored at 1. Only the view's scale is
        // truncated to two decimals, e.g. 1.237 shows as 1.23, so slow pinches still add up.
        scaleFactor *= detector.getScaleFactor();
        scaleFactor = scaleFactor < 1 ? 1 : scaleFactor;
        float viewScale = (float) ((int) (scaleFactor * 100)) / 100;
        view.setScaleX(viewScale);
        view.setScaleY(viewScale);
        // Re-runs the clamp with zero distance so that the new size cannot leave the view past the
        // screen edges.
        onScroll(null, null, 0, 0);
        Log.i(Tag, scaleFactor + "");
        return isWorking;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        inScale = true;
        return isWorking;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        inScale = false;
        onScroll(null, null, 0, 0);
    }

    /**
     * Keeps the view within ±(width × scale − screen width) / 2 of its origin. For example, width
     * 1080, scale 2 and screen 1080 give (2160 − 1080) / 2 = 540, so x stays within −540..540. At
     * scale 1 on a full-width view the bound is 0 and the view cannot move.
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

        float x = view.getX();
        float y = view.getY();

        // While a pinch is active the scroll distances are ignored, so only the clamp applies.
        if (!inScale) {
            x = x - distanceX;
            y = y - distanceY;
        }

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Uses the untruncated scaleFactor, while the drawn scale is truncated to two decimals, so
        // the bound can differ slightly from the visible size.
        if (x > (view.getWidth() * scaleFactor - size.x) / 2) {
            x = (view.getWidth() * scaleFactor - size.x) / 2;
        } else if (x < -(view.getWidth() * scaleFactor - size.x) / 2) {
            x = -(view.getWidth() * scaleFactor - size.x) / 2;
        }

        if (y > (view.getHeight() * scaleFactor - size.y) / 2) {
            y = (view.getHeight() * scaleFactor - size.y) / 2;
        } else if (y < -(view.getHeight() * scaleFactor - size.y) / 2) {
            y = -(view.getHeight() * scaleFactor - size.y) / 2;
        }

        view.setX(x);
        view.setY(y);

        return isWorking;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    /**
     * The view is taken from each call rather than fixed at construction, so the listener acts on
     * whichever view it is attached to. Both detectors see every event, so drags and pinches come
     * from the same stream.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.view = view;
        gesture.onTouchEvent(event);
        gestureScale.onTouchEvent(event);
        return isWorking;
    }

    public void setResizeListener(ResizeInterface resizeInterface) {
        this.resizeInterface = resizeInterface;
    }

    public void setWorking(boolean working) {
        this.isWorking = working;
    }

    public interface ResizeInterface {
        void onResize(float scale);
    }
}
