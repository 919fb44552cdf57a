/*
 * Logs each gesture that GestureDetector reports, and returns true for down, single-tap-up and
 * scroll. A fling returns true only when the finger moves more than 50 pixels along x and the x
 * speed exceeds 50 pixels per second, in either direction. Otherwise it returns false.
 */
package com.cynoria.myoface;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context mContext;
    private String appname = "myotee";

    private String LOG_TAG = "myoface";

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        Log.d(LOG_TAG, "onSingleTapUp|"+ev.toString());
        return true;
    }

    public void onShowPress(MotionEvent ev) {
        Log.d(LOG_TAG, "onShowPress|"+ev.toString());
    }

    public void onLongPress(MotionEvent ev) {
        Log.d(LOG_TAG, "onLongPress|"+ev.toString());
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Log.d(LOG_TAG, "onScroll|"+e1.toString());
        return true;
    }

    /**
     * Returning true from onDown is what lets GestureDetector go on to report scrolls and flings
     * for this touch.
     */
    public boolean onDown(MotionEvent ev) {
        Log.d(LOG_TAG, "onDownd|"+ev.toString());
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.d(LOG_TAG, "onFling|"+e1.toString()+"|"+e2.toString()+"|"+velocityX+"|"+velocityY);
        // Example: start x 300, end x 220 and velocityX -400 give 80 > 50 and 400 > 50, the
        // leftward case, so the result is true. A 30-pixel move returns false whatever its speed.
        if (e1.getX() - e2.getX() 			> 50
                && Math.abs(velocityX) 	> 50)  {
            //向左滑动
            return true;
        } else if (e2.getX() - e1.getX() 	> 50
                && Math.abs(velocityX)  > 50) {
            //向右滑动
            return true;
        }
        return false;
    }

}
