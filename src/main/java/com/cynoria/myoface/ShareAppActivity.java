/*
 * Shows a share sheet that posts the app's promotional web page to a WeChat chat or timeline, or
 * to a QQ friend or Qzone, plus a close button. Each share click first logs an analytics event,
 * then runs a check that stores the network state, and for WeChat also the install state, in
 * BasicData's static flags. A failed check posts a message to mHandler, which shows a toast, and
 * the share runs only when the flags are true. WeChat shares go through the API registered in
 * onCreate; QQ shares build a parameter bundle and send it from a background thread.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ShareAppActivity extends Activity implements View.OnClickListener
{
	/**
	 * Created in onCreate; doShareToQQ builds its own instance and does not use this one.
	 */
	public Tencent mTencent;
	
	/**
	 * Registered with the app id in onCreate; shareWebtoWeixin sends every WeChat request through
	 * it.
	 */
	private IWXAPI wx_api;

	private Button mButtonWeixin;
	private Button mButtonPengyouquan;
	private Button mButtonQQHaoYou;
	private Button mButtonQZONE;
	private Button mButtonCancel;

	private Context mContext;

    /**
     * One pool per sound, each allowing up to 10 streams; onDestroy releases all three.
     */
    private SoundPool sp_save;
    private SoundPool sp_share;
    private SoundPool sp_shake;
    private int music_save;
    private int music_share;
    private int music_shake;

    /**
     * Sending overlay with a spinner, toggled only by mHandler's start and stop messages.
     */
    private View mViewSending;

	private String LOG_TAG = "ShareAppActivity";
	
	/**
	 * Takes BasicData's message codes: no network, no SD card and WeChat not installed show a
	 * toast, MSG_START_SHOW_SENDING shows the sending overlay and MSG_STOP_SHOW_SENDING hides it.
	 * The handler is created with the activity, so these run on the thread that built it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case BasicData.MSG_NET_CONNECTED_FALSE: {

			  	String str = getResources().getString(R.string.msg_net_connected_false);
		        ShowToast(str); 
			
		        break;
			}
			case BasicData.MSG_SDCARD_FALSE: {
				String str = getResources().getString(R.string.msg_sdcard_false);
		        ShowToast(str); 
			    break;
			}
			case BasicData.MSG_WX_INSTALLED_FALSE: {
			  	String str = getResources().getString(R.string.msg_wx_installed_false);
		        ShowToast(str); 
			    break;
			}
			case BasicData.MSG_START_SHOW_SENDING: {
		        mViewSending.setVisibility(View.VISIBLE);
			    break;
			}
			case BasicData.MSG_STOP_SHOW_SENDING: {
		        mViewSending.setVisibility(View.INVISIBLE);
			    break;
			}
			default:
		        break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareapp);
		mContext = this;
		
		// Applies the dialog style's window animation to this activity's window.
		getWindow().setWindowAnimations(R.style.Dialog_WindowAnim);

		mButtonWeixin = (Button) findViewById(R.id.button_share_weixin);
		mButtonWeixin.setOnClickListener(this);
		mButtonPengyouquan = (Button) findViewById(R.id.button_share_pengyouquan);
		mButtonPengyouquan.setOnClickListener(this);
		mButtonQQHaoYou = (Button) findViewById(R.id.button_share_qqhaoyou);
		mButtonQQHaoYou.setOnClickListener(this);
		mButtonQZONE = (Button) findViewById(R.id.button_share_qzone);
		mButtonQZONE.setOnClickListener(this);
		mButtonCancel = (Button) findViewById(R.id.button_share_close);
		mButtonCancel.setOnClickListener(this);

        mViewSending = findViewById(R.id.relativelayout_share_dialog_sending);
        ImageView img_loading = (ImageView) findViewById(R.id.imageview_load);
		// The spinner animation is attached now, but the overlay stays hidden until
		// MSG_START_SHOW_SENDING.
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
				.loadAnimation(this, R.anim.refresh);
		// The spinner animation is attached here, but it is only seen once the overlay becomes
		// visible.
		img_loading.setAnimation(rotateAnimation);
		mViewSending.setVisibility(View.INVISIBLE);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// registerApp ties the WeChat API to this app id; it runs in onCreate, before any click
		// can reach sendReq.
		wx_api.registerApp("YOUR_WX_APP_ID");

        // Arguments are maximum streams 10, the system audio stream and quality 5. Loading is
        // asynchronous, so the returned sound ids become playable only once their load completes.
        sp_save = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_save = sp_save.load(this, R.raw.save_succeed, 1);  
        sp_share = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_share = sp_share.load(this, R.raw.share_succeed, 1);  
        sp_shake = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_shake = sp_shake.load(this, R.raw.shake, 1);  
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Releases the native resources held by each pool; the pools cannot be used after this.
	    sp_save.release();
	    sp_share.release();
	    sp_shake.release();
	}
	
	@Override
	public void onClick(View arg0) {
		// Every share case refreshes the BasicData flags before testing them. A failed check
		// leaves its flag false, so the share is skipped, and the user sees the toast posted by
		// the check.
		switch (arg0.getId()) {
		case R.id.button_share_close: {
		    MobclickAgent.onEvent(this, "BtnShareAPP_BtnClose");
		    finish();
		    break;
		}
		case R.id.button_share_weixin: {
		    MobclickAgent.onEvent(this, "BtnShareAPPToWX");
			// When offline, DoCheckSharePrepare returns before the WeChat check, so isWXInstalled
			// keeps its old value; the combined test still fails because isNetConnected is false.
			DoCheckSharePrepare();
			if(BasicData.isNetConnected&&BasicData.isWXInstalled)
			{
				shareWebtoWeixin(0);
			}
			else
			{
				Log.d(LOG_TAG, "OnClick|"+BasicData.isNetConnected+"|"+BasicData.isWXInstalled);  
			}
			break;
		}
		case R.id.button_share_pengyouquan: {
		    MobclickAgent.onEvent(this, "BtnShareAPPToPYQ");
			DoCheckSharePrepare();
			if(BasicData.isNetConnected&&BasicData.isWXInstalled)
			{
				shareWebtoWeixin(1);
			}
			else
			{
				Log.d(LOG_TAG, "OnClick|"+BasicData.isNetConnected+"|"+BasicData.isWXInstalled);  
			}
			break;
		}
		case R.id.button_share_qqhaoyou: {
		    MobclickAgent.onEvent(this, "BtnShareAPPToQQHaoYou");
			// The QQ buttons check only the network, not whether a QQ client is installed.
			DoCheckNetwork();
			if(BasicData.isNetConnected)
			{
				shareWebToQQFriend();
			}
			else
			{
				Log.d(LOG_TAG, "OnClick|"+BasicData.isNetConnected);  
			}
			break;
		}
		case R.id.button_share_qzone: {
		    MobclickAgent.onEvent(this, "BtnShareAPPToQZONE");
			DoCheckNetwork();
			if(BasicData.isNetConnected)
			{
				Log.e(LOG_TAG, "OnClick| button_share_qzone"+BasicData.isNetConnected); 
				shareWebToQQQZONE();
			}
			else
			{
				Log.d(LOG_TAG, "OnClick|"+BasicData.isNetConnected);  
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Builds a request tag from the prefix and the current time. For example, type "webpage" at
	 * 12345 ms gives "webpage12345", and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Short toast, centred horizontally at the bottom of the screen.
	 */
	private void ShowToast(String text)
	{
        Toast toast = Toast.makeText(this, text,  Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM , 0, 0);
        toast.show(); 
	}
	
	/**
	 * Checks the network first and stops there when offline, so at most one failure toast is
	 * posted per click. An exception in either check is printed and leaves that flag at its
	 * previous value.
	 */
	private void DoCheckSharePrepare()
	{
		try
		{
			BasicData.isNetConnected = CheckisNetworkConnected(this);
			if(!BasicData.isNetConnected)
			{
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_NET_CONNECTED_FALSE;
				mHandler.sendMessage(msg); 
				return;
			}
		}
        catch (Exception e) {
	        e.printStackTrace();
	    }
		try
		{
			BasicData.isWXInstalled = CheckisWXInstalled(this);
			if(!BasicData.isWXInstalled)
			{
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_WX_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
			}
		}
        catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Network-only form used by the QQ buttons; the caller reads BasicData.isNetConnected
	 * afterwards to decide whether to share.
	 */
	private void DoCheckNetwork()
	{
		try
		{
			BasicData.isNetConnected = CheckisNetworkConnected(this);
			if(!BasicData.isNetConnected)
			{
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_NET_CONNECTED_FALSE;
				mHandler.sendMessage(msg); 
			}
		}
        catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/*
	** 检测是否连接着网络
	*/
	public boolean CheckisNetworkConnected(Context context) {
		// Returns true only when a context is given and there is an active network that reports
		// itself available; no active network gives false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/*
	** 检测是否安装支持微信
	*/
	public boolean CheckisWXInstalled(Context context) {
		PackageManager pm = context.getPackageManager();		
		// Scans every installed package for the WeChat package name; a null list or no match gives
		// false.
		List<PackageInfo> pinfo =pm.getInstalledPackages(0);	
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				if(pn.equals("com.tencent.mm")){ 
					return true;
				}
			}
		}
		return false;
	}

	/** flag 0 聊天界面 flag 1  朋友圈*/
	public void shareWebtoWeixin(int flag){
		// Title, summary and link come from string resources. A flag of 0 or below picks a chat,
		// and any flag above 0 picks the timeline.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getResources().getString(R.string.shareapp_url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getResources().getString(R.string.shareapp_title);
		msg.description = getResources().getString(R.string.shareapp_summary);
 		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_myoface);
		// Scales the drawable to 120 by 120 pixels before encoding it as the message thumbnail.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction tag lets the library match a reply to this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag <= 0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        wx_api.sendReq(req);
        		
		return; 
	}

    public void shareWebToQQFriend() {
        // Friend share: title, link and summary come from string resources, and the image link and
        // app name are fixed. Type 1 is sent with cflag 0.
        final Bundle params = new Bundle();
        params.putString("title", getResources().getString(R.string.shareapp_title));
        params.putString("targetUrl",getResources().getString(R.string.shareapp_url));
        params.putString("summary", getResources().getString(R.string.shareapp_summary));
        params.putString("imageUrl", "http://share.example/image/mlogo.png");
        int mShareType = 1;
        String appName = "MYOTee";
        int mExtraFlag = 0x00;

        params.putString("appName", appName);
        params.putInt("req_type", mShareType);
        params.putInt("cflag", mExtraFlag);
        doShareToQQ(params);
    }

    public void shareWebToQQQZONE() {
        final Bundle params = new Bundle();
        params.putString("title", getResources().getString(R.string.shareapp_title));
        params.putString("targetUrl",getResources().getString(R.string.shareapp_url));
        params.putString("summary", getResources().getString(R.string.shareapp_summary));
        params.putString("imageUrl", "http://share.example/image/mlogo.png");
        int mShareType = 1;
        //一键分享至空间
        int mExtraFlag = 0x01;
        String appName = "MYOTee";

        params.putString("appName", appName);
        params.putInt("req_type", mShareType);
        params.putInt("cflag", mExtraFlag);
        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
    	// A fresh Tencent instance is created for each share instead of reusing mTencent.
    	final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    	final Activity activity=this;
        // shareToQQ runs on a new worker thread. The listener logs every outcome, and it shows a
        // toast for a completed or failed share but not for a cancelled one.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	tencent.shareToQQ(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        Log.e(LOG_TAG, "onCancel");
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        Log.e(LOG_TAG, "onComplete" + response.toString());
                        ShowToast(response.toString());
                    }

                    @Override
                    public void onError(UiError e) {
                        Log.e(LOG_TAG, "onError" + e.errorMessage);
                        ShowToast(e.errorMessage);
                    }

                });
            }
        }).start();
    }
    
}
