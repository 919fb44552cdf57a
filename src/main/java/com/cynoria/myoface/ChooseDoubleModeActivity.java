/*
 * Screen offering three modes: it sizes its button area from the screen height, and each mode
 * button plays a short sound when sound is on, then opens EditorActivity2 for a result with a
 * "dmode" of "0", "1" or "2" and an "editType" of "new". The back button returns REQBACK_CODE to
 * the caller and closes with a slide to the right. Both sound pools are created in onCreate and
 * released in onDestroy, while onResume and onPause report to the Umeng analytics agent.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class ChooseDoubleModeActivity extends Activity implements View.OnClickListener {

	private String appname = "myotee";
	private String LOG_TAG = "myoface";
	
    private Context mContext;	
	private LinearLayout linearlayout_show_btns;
	private Button btnDMode0;
	private Button btnDMode1;
	private Button btnDMode2;
	private Button btnBackIndex;
	
	/**
	 * Sound id returned by sp_boy.load, played for modes 0 and 2.
	 */
	private int music_boy;
	private SoundPool sp_boy;
	
	/**
	 * Sound id returned by sp_girl.load, played only for mode 1.
	 */
	private int music_girl;
	private SoundPool sp_girl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_doublemode);
        
        // get window size
        DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    widthPixels = dm.widthPixels;
	    heightPixels = dm.heightPixels;
	    
	    widthdp = px2dip(this, widthPixels);
	    heightdp = px2dip(this, heightPixels);
	    heightdp_show_all = heightdp - heightdp_title;
	    
	    // count height for layout
	    int heightdp_per = (heightdp_show_all - 360 )/ 6;
	    // Keeps 360 dp for the buttons and adds two sixths of the remaining height. Example: 1280
	    // px at density 2 gives heightdp 640, show_all 592, per (592-360)/6 = 38 by integer
	    // division, and a button area of 38*2+360 = 436 dp.
	    heightdp_show_btns = heightdp_per * 2 + 360;

	    linearlayout_show_btns = (LinearLayout) findViewById(R.id.linearlayout_show_btns);
	    ViewGroup.LayoutParams lp = linearlayout_show_btns.getLayoutParams();
	    // The height is written into the existing layout params in pixels; 436 dp at density 2
	    // becomes 872 px.
	    lp.height = dip2px(this,heightdp_show_btns);
	    
	    btnDMode0 = (Button) findViewById(R.id.btnDMode0);
	    btnDMode1 = (Button) findViewById(R.id.btnDMode1);
	    btnDMode2 = (Button) findViewById(R.id.btnDMode2);
	    
	    btnBackIndex = (Button) findViewById(R.id.btnBackIndex);

	    btnDMode0.setOnClickListener(this);
	    btnDMode1.setOnClickListener(this);
	    btnDMode2.setOnClickListener(this);
	    btnBackIndex.setOnClickListener(this);
	    
	    // Up to 10 simultaneous streams on the system audio stream; each pool holds a single
	    // sound.
	    sp_boy = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music_boy = sp_boy.load(this,R.raw.boy, 1);
		
	    sp_girl = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music_girl = sp_girl.load(this,R.raw.girl, 1);
		
		MobclickAgent.onEvent(this, "EnterChooseDoubleModePage");
		
    }

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBackIndex:
			
			MobclickAgent.onEvent(this, "BtnBackMainPageFromDoubleModePage");
			
			Intent backIt = new Intent();
			// Result code REQBACK_CODE tells the calling activity the user came back from this
			// screen.
			setResult(BasicData.REQBACK_CODE, backIt); 
			this.finish();
			// Called right after finish so the exit uses the left-to-right slide.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
			break;
			
		case R.id.btnDMode0:
			MobclickAgent.onEvent(this, "BtnChooseDMode0");
			
			if (BasicData.isSoundOn) {
				sp_boy.play(music_boy, 1, 1, 0, 0, 1);
			}
			// 编辑界面
			Intent modeintent = new Intent();
			modeintent.setClass(this,EditorActivity2.class);
			Bundle modebundle = new Bundle();
			// The editor receives the mode as a string, not an int.
			modebundle.putString("dmode", "0");
			modebundle.putString("editType", "new");
			modeintent.putExtras(modebundle);
			startActivityForResult(modeintent, BasicData.REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
			
		case R.id.btnDMode1:
			MobclickAgent.onEvent(this, "BtnChooseDMode1");
			if (BasicData.isSoundOn) {
				sp_girl.play(music_girl, 1, 1, 0, 0, 1);
			}
			// 编辑界面
			Intent modeintent1 = new Intent();
			modeintent1.setClass(this,EditorActivity2.class);
			Bundle modebundle1 = new Bundle();
			modebundle1.putString("dmode", "1");
			modebundle1.putString("editType", "new");
			modeintent1.putExtras(modebundle1);
			startActivityForResult(modeintent1, BasicData.REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
			
		case R.id.btnDMode2:
			MobclickAgent.onEvent(this, "BtnChooseDMode2");
			if (BasicData.isSoundOn) {
				sp_boy.play(music_boy, 1, 1, 0, 0, 1);
			}
			// 编辑界面
			Intent modeintent2 = new Intent();
			modeintent2.setClass(this,EditorActivity2.class);
			Bundle modebundle2 = new Bundle();
			modebundle2.putString("dmode", "2");
			modebundle2.putString("editType", "new");
			modeintent2.putExtras(modebundle2);
			startActivityForResult(modeintent2, BasicData.REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Converts dp to pixels using the screen density, adding 0.5 so positive values round to
	 * nearest: 436 dp at density 2 gives 872.
	 */
	public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	}  
	  
	/**
	 * Inverse of dip2px with the same rounding: 1280 px at density 3 gives 426.67 + 0.5, truncated
	 * to 427 dp.
	 */
	public static int px2dip(Context context, float pxValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
	}
	
	// get window size

	private int widthPixels;
	private int heightPixels;
	
	private int widthdp;
	
	private int heightdp;
	/**
	 * Title bar height in dp, subtracted from the screen height before the button area is
	 * computed.
	 */
	private int heightdp_title = 48;
	private int heightdp_show_all;
	private int heightdp_show_btns;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's start to the Umeng analytics agent; it is paired with the call in
		// onPause.
		MobclickAgent.onResume(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees both sound pools, so no sound can be played after this point.
		sp_boy.release();
		sp_girl.release();
	}
}
