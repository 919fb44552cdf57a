/*
 * Custom button built from an inflated layout showing an icon and a label, which swaps its
 * background between a released and a pressed drawable on touch. setResource must run first to
 * fill the views and store the released background; setResourcePressed supplies the pressed
 * background, which is read only on ACTION_DOWN.
 */
package com.cynoria.myoface;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonFun extends LinearLayout{

	private String LOG_TAG = "myoface";
	
	private LinearLayout ll_fun;
	private ImageView iv_tag;
	private TextView tv_tag;
	
	int iv_tag_id;
	int tv_tag_id;
		
	int bg_up;
	int bg_down;
	
	/**
	 * Guards the swaps so each press changes the background once, even if several DOWN events
	 * arrive before an UP.
	 */
	boolean pressed = false;

	public ButtonFun(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.btn_fun, this);
		ll_fun = (LinearLayout) findViewById(R.id.linearlayout_fun);
		iv_tag = (ImageView) findViewById(R.id.imageview_tag);
	    tv_tag = (TextView) findViewById(R.id.textview_tag);
	    
	    pressed = false;
	}

	public void setResource(int bg, int tag, int text){
		bg_up = bg;
	    iv_tag_id = tag;
	    tv_tag_id = text;

	    ll_fun.setBackgroundResource(bg_up);
		iv_tag.setImageResource(iv_tag_id);
	    tv_tag.setText(tv_tag_id);
		
	}
	
	public void setResourcePressed(int bg){
		bg_down = bg;
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		Log.d(LOG_TAG,"dispatchTouchEvent|"+event.getAction());
	    return super.dispatchTouchEvent(event);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler still runs so the view's own click handling works, but its return value
		// is ignored.
		super.onTouchEvent(event);
		
		Log.d(LOG_TAG,"onTouchEvent|"+event.getAction());
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pressed == false) {
				Log.d(LOG_TAG,"onTouchEvent|down");
				ll_fun.setBackgroundResource(bg_down);
				pressed = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pressed == true) {
				Log.d(LOG_TAG,"onTouchEvent|up");
				ll_fun.setBackgroundResource(bg_up);
				pressed = false;
			}
			break;
		}
		
		invalidate();
		// Returning true consumes every event, including DOWN, so this view keeps receiving the
		// later UP that restores bg_up.
		return true;

	}

}
