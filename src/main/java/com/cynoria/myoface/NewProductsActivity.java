/*
 * Shows a two-button prompt. The confirm button logs an analytics event and opens a web page in
 * whatever app handles a view intent; the page is chosen from the channel number in the app's
 * manifest meta-data. The cancel button closes the activity. Both click listeners are built in the
 * constructor, so they already exist when onCreate binds them to the two layout buttons.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class NewProductsActivity extends Activity {

	RelativeLayout mRlSure;
	RelativeLayout mRlCancel;
	
	View.OnClickListener mClickSure;
	View.OnClickListener mClickCancel;
	
	public NewProductsActivity() {
		mClickSure = new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				MobclickAgent.onEvent(NewProductsActivity.this, "BtnNewproductsSure");
				
				// Default target. Only the listed channel values 10001 to 10006 replace it, so a
				// failed package lookup or any other channel value keeps this URL.
				String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lemon.faceu";
				ApplicationInfo appInfo = null;
				try {
					appInfo = getPackageManager().getApplicationInfo(
							getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(appInfo!=null)
				{
					// A missing UMENG_CHANNEL key reads as the default 0, which matches no branch
					// and leaves the default URL in place.
					int channel = appInfo.metaData.getInt("UMENG_CHANNEL", 0);
					if(channel == 10001)
					{
						url = "http://openbox.mobilem.360.cn/qcms/view/t/detail?t=2&sid=3095999";
					}
					else if(channel == 10002)
					{
						url = "http://www.wandoujia.com/apps/com.lemon.faceu";
					}
					else if(channel == 10003)
					{
						// Channel 10003 sets the same page as the default, and 10004 and 10005
						// below share one page, so six channels lead to only four distinct
						// targets.
						url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lemon.faceu";
					}
					else if(channel == 10004)
					{
						url = "http://shouji.baidu.com/soft/item?docid=8625072";
					}
					else if(channel == 10005)
					{
						url = "http://shouji.baidu.com/soft/item?docid=8625072";
					}
					else if(channel == 10006)
					{
						url = "http://app.xiaomi.com/detail/112642";
					}
				}
				
				Uri uri = Uri.parse(url);
				// ACTION_VIEW lets the system pick an installed app for the parsed URL, typically
				// a browser or app store.
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		};
		
		mClickCancel = new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				NewProductsActivity.this.finish();
			}
		};
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newproducts);
        
        // Looked up only after setContentView, since findViewById searches the layout that call
        // inflated.
        mRlSure = (RelativeLayout) findViewById(R.id.relativelayout_newproducts_dialog_btn_sure);
        mRlCancel = (RelativeLayout) findViewById(R.id.relativelayout_newproducts_dialog_btn_cancel);
        mRlSure.setOnClickListener(mClickSure);
        mRlCancel.setOnClickListener(mClickCancel);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
}
