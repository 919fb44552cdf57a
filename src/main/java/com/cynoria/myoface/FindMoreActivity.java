/*
 * Shows the "more" screen, which has a back button and two tappable rows, and reports the page
 * entry and each row tap as analytics events. The back button finishes with a slide-right
 * animation, the introduction row opens AboutUsActivity sliding in from the right, and the
 * recommend row only logs its event. onResume and onPause forward to MobclickAgent so that session
 * timing covers this screen.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

/**
 * 对应于“更多”界面。
 * 
 * 该界面有几个按钮、以及友盟统计。
 **/
public class FindMoreActivity extends Activity implements View.OnClickListener {

	private String LOG_TAG = "MYOFace";
	/** 返回“首页”按钮 **/
	private Button btnBackIndex;
	private ImageView imageRecommend;
	private ImageView imageIntroduction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findmore);

		btnBackIndex = (Button) findViewById(R.id.btnBackIndex);
		relativelayoutRecommend = (RelativeLayout) findViewById(R.id.relativelayout_findmore_recommend);
		relativelayoutIntroduction = (RelativeLayout) findViewById(R.id.relativelayout_findmore_introduction);

		btnBackIndex.setOnClickListener(this);
		relativelayoutRecommend.setOnClickListener(this);
		relativelayoutIntroduction.setOnClickListener(this);

		MobclickAgent.onEvent(this, "EnterFindMorePage");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackIndex: // 回到 首页
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		// Sends only the analytics event; no screen is opened.
		case R.id.relativelayout_findmore_recommend:
			MobclickAgent.onEvent(FindMoreActivity.this,
					"FindMore_BtnRecommend");
			break;

		case R.id.relativelayout_findmore_introduction:
			MobclickAgent.onEvent(FindMoreActivity.this,
					"FindMore_BtnIntroduction");
			Intent aboutUsIntent = new Intent();
			aboutUsIntent.setClass(FindMoreActivity.this,
					AboutUsActivity.class);
			// overridePendingTransition has to follow startActivity to apply to this transition.
			FindMoreActivity.this.startActivity(aboutUsIntent);
			// 设置新activity入场动画，旧activity的出场动画
			FindMoreActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			break;

		default:
			break;
		}
	}

	/**
	 * @see com.umeng.analytics.MobclickAgent
	 **/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(FindMoreActivity.this);
	}

	/**
	 * @see com.umeng.analytics.MobclickAgent
	 **/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(FindMoreActivity.this);
	}

	/**
	 * Assigned in onCreate from the layout. Both rows get their click listener there.
	 */
	private RelativeLayout relativelayoutRecommend;
	private RelativeLayout relativelayoutIntroduction;
}
