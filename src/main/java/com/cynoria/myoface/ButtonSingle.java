/*
 * Custom button built from an inflated layout holding a picture, a tag icon and a label; on touch
 * it swaps both the background and the picture between their released and pressed resources.
 * setResource fills the views and stores the released ids; setResourcePressed must run before the
 * first touch so that ACTION_DOWN has pressed ids to apply.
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

public class ButtonSingle extends LinearLayout{

	private String LOG_TAG = "myoface";
	
	private LinearLayout ll_single;
	private ImageView iv_pic;
	private ImageView iv_tag;
	private TextView tv_tag;
	
	int iv_pic_up;
	int iv_pic_down;
	
	int iv_tag_id;
	int tv_tag_id;
	
	int bg_up;
	int bg_down;
	
	/**
	 * True between a handled DOWN and the following UP; it keeps each pair of swaps from repeating
	 * within one press.
	 */
	boolean pressed = false;

	public ButtonSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.btn_single, this);
		ll_single = (LinearLayout) findViewById(R.id.linearlayout_single);
		iv_pic = (ImageView) findViewById(R.id.imageview_pic);
		iv_tag = (ImageView) findViewById(R.id.imageview_tag);
	    tv_tag = (TextView) findViewById(R.id.textview_tag);
	    
	    pressed = false;
	}

	public void setResource(int bg, int pic, int tag, int text){
		bg_up = bg;
		iv_pic_up = pic;
	    iv_tag_id = tag;
	    tv_tag_id = text;
		
	    ll_single.setBackgroundResource(bg_up);
	    iv_pic.setImageResource(iv_pic_up);
		iv_tag.setImageResource(iv_tag_id);
	    tv_tag.setText(tv_tag_id);
		
	}
	
	public void setResourcePressed(int bg, int pic){
		bg_down = bg;
		iv_pic_down = pic;
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		Log.d(LOG_TAG,"dispatchTouchEvent|"+event.getAction());
	    return super.dispatchTouchEvent(event);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler still runs for the view's own click handling, but its result is
		// ignored.
		super.onTouchEvent(event);
		
		Log.d(LOG_TAG,"onTouchEvent|"+event.getAction());
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pressed == false) {
				Log.d(LOG_TAG,"onTouchEvent|down");
				ll_single.setBackgroundResource(bg_down);
				iv_pic.setImageResource(iv_pic_down);
				pressed = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pressed == true) {
				Log.d(LOG_TAG,"onTouchEvent|up");
				ll_single.setBackgroundResource(bg_up);
				iv_pic.setImageResource(iv_pic_up);
				pressed = false;
			}
			break;
		}
		
		invalidate();
		// Always reports the event as consumed so the matching UP reaches this view.
		return true;

	}

}
