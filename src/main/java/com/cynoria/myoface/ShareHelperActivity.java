/*
 * Shows a share sheet for one image taken from BitmapStore and sends it to WeChat, QQ, QZone or
 * Sina Weibo, or through the Umeng social SDK to Facebook, Twitter, Instagram, WhatsApp, Line,
 * Tumblr and KakaoTalk. onClick logs an analytics event and runs a connectivity check that writes
 * static flags in BasicData. Where needed it also checks that WeChat or the target app is
 * installed, then calls a per-target method. WeChat and Weibo get the in-memory bitmap; the QQ,
 * QZone, avatar and Umeng routes first write it as a PNG to one fixed file through saveImage and
 * pass that path on. Toasts and the sending overlay go through mHandler so worker threads can
 * reach the UI. Weibo results return through onNewIntent into onResponse, and Umeng SSO results
 * through onActivityResult.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.instagram.controller.UMInstagramHandler;
import com.umeng.socialize.kakao.controller.UMKakaoHandler;
import com.umeng.socialize.line.controller.UMLineHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.tumblr.controller.UMTumblrHandler;
import com.umeng.socialize.whatsapp.controller.UMWhatsAppHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles clicks on every share button itself and receives Weibo share results as an
 * IWeiboHandler.Response.
 */
public class ShareHelperActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response {
	private Button mButtonWeixin;
	private Button mButtonPengyouquan;
	private Button mButtonQQtouxiang;
	private Button mButtonQQHaoYou;
	private Button mButtonQZONE;
	private Button mButtonSinaWeibo;
	private Button mButtonFacebook;
	private Button mButtonTwitter;
	private Button mButtonInstagram;
	private Button mButtonWhatsapp;
	private Button mButtonLine;
	private Button mButtonTumblr;
	private Button mButtonKakaoTalk;	
	private Button mButtonCancel;
	/**
	 * Overlay with a rotating loading image, made visible while a WeChat request is built on a
	 * worker thread.
	 */
	private View	mViewSending;	
	/**
	 * Set to this activity in onCreate; the Umeng post listeners use it to show their toasts.
	 */
	private Context mContext;	
	/**
	 * Image being shared, read once from BitmapStore in onCreate. Each route uses it either
	 * directly or by writing it to disk first, and onDestroy recycles it.
	 */
	private Bitmap	mBitmap;	
	/**
	 * Subdirectory name that getSDPath appends to the external storage root.
	 */
	private String mAppname = "FaceQ";	
	private String LOG_TAG = "ShareHelperActivity";	
	/**
	 * Each SoundPool holds one loaded clip, and the int field after it keeps that clip's sample ID
	 * for play; onDestroy releases all three pools.
	 */
	private SoundPool sp_save;//声明一个SoundPool
	private int music_save;//保存的音乐	
	private SoundPool sp_share;//声明一个SoundPool
	private int music_share;
	private SoundPool sp_shake;//声明一个SoundPool
	private int music_shake;
	/**
	 * QQ client created in onCreate and used by ready, setAvatar and the login path; doShareToQQ
	 * creates its own instance instead.
	 */
	public Tencent mTencent;
	private IWXAPI wx_api ;	
	/**
	 * Stays null until onCreate runs; isInstallWeibo and downloadWeiboApp test for null, while
	 * weiboShare, sendWeiboMessage and onNewIntent assume onCreate has already set it.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Suffix appended to every analytics event name in onClick: "_Double" for the dmode0 to dmode2
	 * launch modes and empty otherwise. For example, a WeChat click in dmode1 logs
	 * "BtnShareWX_Double".
	 */
	private String strfrom = "";

	/**
	 * Reads the "from" extra, binds all fourteen buttons to onClick, hides the sending overlay,
	 * takes the bitmap from BitmapStore, and sets up the QQ, WeChat and Weibo clients plus three
	 * sound pools. The extras bundle and the "from" value are both dereferenced directly, so the
	 * launching intent must supply them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharehelper);

        Bundle bundle=this.getIntent().getExtras(); 
        String from = bundle.getString("from");
        // smode0 and smode1 leave strfrom empty, as does any value not listed in this chain.
        if(from.equals("smode0")){
        }else if(from.equals("smode1")){
        	
        }else if(from.equals("dmode0")){
        	strfrom = "_Double";
        }else if(from.equals("dmode1")){
        	strfrom = "_Double";
        }else if(from.equals("dmode2")){
        	strfrom = "_Double";
        }
        
		mContext = this;
		this.getWindow().setWindowAnimations(R.style.Dialog_WindowAnim);
		mButtonWeixin = (Button)findViewById(R.id.button_share_weixin);
		mButtonWeixin.setOnClickListener(this);

		mButtonPengyouquan = (Button)findViewById(R.id.button_share_pengyouquan);
		mButtonPengyouquan.setOnClickListener(this);

		mButtonQQtouxiang = (Button)findViewById(R.id.button_share_qqtouxiang);
		mButtonQQtouxiang.setOnClickListener(this);

		mButtonQQHaoYou = (Button)findViewById(R.id.button_share_qqhaoyou);
		mButtonQQHaoYou.setOnClickListener(this);

		mButtonQZONE = (Button)findViewById(R.id.button_share_qzone);
		mButtonQZONE.setOnClickListener(this);

		mButtonSinaWeibo = (Button)findViewById(R.id.button_share_sinaweibo);
		mButtonSinaWeibo.setOnClickListener(this);

		mButtonFacebook = (Button)findViewById(R.id.button_share_facebook);
		mButtonFacebook.setOnClickListener(this);
		
		mButtonTwitter = (Button)findViewById(R.id.button_share_twitter);
		mButtonTwitter.setOnClickListener(this);

		mButtonInstagram = (Button)findViewById(R.id.button_share_instagram);
		mButtonInstagram.setOnClickListener(this);

		mButtonWhatsapp = (Button)findViewById(R.id.button_share_whatsapp);
		mButtonWhatsapp.setOnClickListener(this);

		mButtonLine = (Button)findViewById(R.id.button_share_line);
		mButtonLine.setOnClickListener(this);

		mButtonTumblr = (Button)findViewById(R.id.button_share_tumblr);
		mButtonTumblr.setOnClickListener(this);

		mButtonKakaoTalk = (Button)findViewById(R.id.button_share_kakaotalk);
		mButtonKakaoTalk.setOnClickListener(this);
		
		mButtonCancel = (Button)findViewById(R.id.button_share_close);
		mButtonCancel.setOnClickListener(this);

        // The sending overlay starts hidden and is toggled only through handler messages
        // MSG_START_SHOW_SENDING and MSG_STOP_SHOW_SENDING.
        mViewSending = findViewById(R.id.relativelayout_share_dialog_sending);
        ImageView img_loading  = (ImageView)findViewById(R.id.imageview_load);  //加载动画
        // Loads the rotation from R.anim.refresh and attaches it to the loading image inside the
        // overlay, so it spins whenever the overlay is shown.
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh);
        img_loading.setAnimation(rotateAnimation);
        
        mViewSending.setVisibility(View.INVISIBLE);

		// A null image here is caught before the WeChat routes start their worker thread. The
		// file-based routes instead reach saveImage, which then returns 2 and leads to the
		// save-failure toast.
		mBitmap = BitmapStore.getBitmap();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Registers the same app ID the API was created with, before any sendReq call that onClick
		// can make.
		wx_api.registerApp("YOUR_WX_APP_ID");
		
        //设置声音
        sp_save=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_save=sp_save.load(this, R.raw.save_succeed, 1); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        
        //设置声音
        sp_share=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_share=sp_share.load(this, R.raw.share_succeed, 1); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级

        //设置声音
        sp_shake=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_shake=sp_shake.load(this, R.raw.shake, 1); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        
        //share to sina weibo
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // registerApp runs only when the Weibo client is installed at creation time; weiboShare
        // checks installation again at click time.
        if(mWeiboShareAPI.isWeiboAppInstalled()){
        	mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        }
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired: this starts the page session and onPause ends it.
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
		// Recycles the bitmap only when it exists and has not been recycled. It then drops the
		// reference and calls BitmapStore.delBitmap, and releases the three sound pools last.
		if(mBitmap != null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap=null;
		BitmapStore.delBitmap();
		sp_save.release();
		sp_share.release();
		sp_shake.release();
	}
	
	/**
	 * Each branch logs an analytics event named after its button plus strfrom, then runs its
	 * checks. A failed check has already queued a toast through mHandler, so the branch only logs
	 * and breaks. The WeChat buttons use DoCheckSharePrepare, the other network routes use
	 * DoCheckNetwork, and Instagram, WhatsApp, Line, Tumblr and KakaoTalk also look up their app's
	 * package before sharing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_share_close:
			MobclickAgent.onEvent(this, "BtnShare_BtnClose" + strfrom);		
			// Finishing the activity leads to onDestroy, which recycles the bitmap and releases
			// the sound pools.
			finish();
			break;
		case R.id.button_share_qqhaoyou:
			MobclickAgent.onEvent(this, "BtnShareQQHaoYou" + strfrom);
			
			DoCheckNetwork();
			// DoCheckNetwork writes BasicData.isNetConnected as a side effect and has already
			// posted MSG_NET_CONNECTED_FALSE when offline. This case only reads the flag.
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2.1 开始分享
			shareToQQHaoyou();
			break;
		case R.id.button_share_qzone:
				MobclickAgent.onEvent(this, "BtnShareQZONE" + strfrom);
			
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			// 2.1 开始分享
			shareToQZONE();
			break;
		case R.id.button_share_weixin:
			{
				MobclickAgent.onEvent(this, "BtnShareWX" + strfrom);
				
				DoCheckSharePrepare();
				// The || short-circuits, so when offline the WeChat flag, which
				// DoCheckSharePrepare then leaves unchanged, is never read.
				if(BasicData.isNetConnected == false || BasicData.isWXInstalled == false){
					Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected+"|"+BasicData.isWXInstalled);
					break;
				}
				// Checked on the UI thread so no worker thread or overlay starts without an image.
				if(mBitmap == null){
					Log.e(LOG_TAG,"mBitmap==null");
					break;
				}
				
				//1. open thread to share
				new Thread(new Runnable() { public void run() {
				Message msg_start = mHandler.obtainMessage();
				msg_start.what = BasicData.MSG_START_SHOW_SENDING;
				mHandler.sendMessage(msg_start);
				
				try {
					// Holds the overlay visible for at least one second before the request is
					// built.
					Thread.sleep(1000);
					
					//1.1 create imageobj
					WXImageObject imgObj = new WXImageObject(mBitmap);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					//1.2 set thumb
					Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

					//1.3 send
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction is "img" followed by the current millisecond count, e.g.
					// "img12345" at 12345 ms.
					req.transaction = buildTransaction("img");
					req.message = msg;
					// WXSceneSession targets a single chat. The pengyouquan branch below uses
					// WXSceneTimeline and does not log the client state.
					req.scene = SendMessageToWX.Req.WXSceneSession;

					// These three results are only logged. The sound and the overlay hide happen
					// whatever sendReq returns.
					boolean bSendReqResult = wx_api.sendReq(req);
					boolean bWXAppInstalled = wx_api.isWXAppInstalled();
					boolean bWXAppSupportAPI = wx_api.isWXAppSupportAPI();

					Log.d(LOG_TAG,"bSendReqResult:"+ bSendReqResult+"|bWXAppInstalled:"+bWXAppInstalled+"|bWXAppSupportAPI"+bWXAppSupportAPI);

					// Play arguments are full left and right volume, priority 0, no loop and
					// normal rate.
					if(BasicData.isSoundOn){
					    //播放声音
						sp_share.play(music_share, 1, 1, 0, 0, 1);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}finally{
					//4. close dialog						
					Message msg_stop = mHandler.obtainMessage();
					msg_stop.what = BasicData.MSG_STOP_SHOW_SENDING;
					mHandler.sendMessage(msg_stop);
				}
				}}).start();
			}
			break;
			
		case R.id.button_share_pengyouquan:		
			{
				MobclickAgent.onEvent(this, "BtnSharePYQ" + strfrom);
				DoCheckSharePrepare();
				if(BasicData.isNetConnected == false || BasicData.isWXInstalled == false){
					Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected+"|"+BasicData.isWXInstalled);
					break;
				}
				if(mBitmap == null){
					Log.e(LOG_TAG,"mBitmap==null");
					break;
				}
				
				//1. open thread to share
				new Thread(new Runnable() { public void run() {
				Message msg_start = mHandler.obtainMessage();
				msg_start.what = BasicData.MSG_START_SHOW_SENDING;
				mHandler.sendMessage(msg_start);
				
				try {
					Thread.sleep(1000);
					
					//1.1 create imageobj
					WXImageObject imgObj = new WXImageObject(mBitmap);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					//1.2 set thumb
					Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

					//1.3 send
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					// WXSceneTimeline posts to the user's timeline instead of a chat, and the
					// result of sendReq below is not kept.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;

					wx_api.sendReq(req);

					if(BasicData.isSoundOn){
					    //播放声音
						sp_share.play(music_share, 1, 1, 0, 0, 1);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}finally{
					//4. close dialog						
					Message msg_stop = mHandler.obtainMessage();
					msg_stop.what = BasicData.MSG_STOP_SHOW_SENDING;
					mHandler.sendMessage(msg_stop);
				}
				}}).start();
			}			
			break;
			
		case R.id.button_share_qqtouxiang:
				MobclickAgent.onEvent(this, "BtnShareQQTX" + strfrom);
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. setavatar
            setAvatar();
			break;
		case R.id.button_share_sinaweibo:
				MobclickAgent.onEvent(this, "BtnShareSinaWeibo" + strfrom);
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
            // weiboShare sends the in-memory bitmap, so no file is written on this route.
            weiboShare();
			break;
		case R.id.button_share_facebook:
				MobclickAgent.onEvent(this, "BtnShareFacebook" + strfrom);
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to Facebook
			shareToFacebook();
			break;
		case R.id.button_share_twitter:
			MobclickAgent.onEvent(this, "BtnShareTwitter" + strfrom);
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to Twitter
            shareToTwitter();
			break;			
		case R.id.button_share_instagram:
			MobclickAgent.onEvent(this, "BtnShareInstagram" +strfrom );
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to Instagram
			if(!CheckisInstagramInstalled(this)){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_INSTAGRAM_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
				break;
			}			
            shareToInstagram();
			break;
		case R.id.button_share_whatsapp:
			MobclickAgent.onEvent(this, "BtnShareWhatsapp" +strfrom );
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to Whatsapp
			if(!CheckisWhatsappInstalled(this)){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_WHATSAPP_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
				break;
			}
			shareToWhatsapp();
			break;			
		case R.id.button_share_line:
			MobclickAgent.onEvent(this, "BtnShareLine" +strfrom );
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to Line
			if(!CheckisLineInstalled(this)){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_LINE_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
				break;
			}
			shareToLine();
			break;			
		case R.id.button_share_tumblr:
			MobclickAgent.onEvent(this, "BtnShareTumblr" +strfrom );
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to Tumblr
			if(!CheckisTumblrInstalled(this)){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_TUMBLR_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
				break;
			}
			shareToTumblr();
			break;			
		case R.id.button_share_kakaotalk:
			MobclickAgent.onEvent(this, "BtnShareKakaoTalk" +strfrom );
			//1. check
			DoCheckNetwork();
			if(BasicData.isNetConnected == false){
				Log.d(LOG_TAG,"OnClick|"+BasicData.isNetConnected);
				break;
			}
			
			//2. share to kakao
			if(!CheckisKakaoInstalled(this)){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_KAKAO_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
				break;
			}
			shareToKakaoTalk();
			break;			
		default:
			break;
		}
	}	

    /**
     * Writes the image to the shared test123.png and passes its path to doShareTo360LDX. When
     * saveImage returns non-zero, it shows the save-failure toast instead.
     */
    private void shareTo360LDX() {  	
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
            doShareTo360LDX(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }

    private void doShareTo360LDX(String path) {
        File imageFile = new File(path);
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("image/*");
        mIntent.setPackage("com.qihoo360.mobilesafe");
        mIntent.setAction("com.qihoo.action.CALLSHOW_PORTRAIT");
        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        Intent chooser = Intent.createChooser(mIntent, "设置为360来电秀");
        if (chooser != null) {
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,"Can't find share component to share", Toast.LENGTH_SHORT).show();
            }
        }
    }
	
    // For handle the sendreq
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count; otherwise the type is the prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    
    /**
     * Short toast anchored at the bottom centre with no offset. Most status messages in this
     * activity go through it; the Umeng listeners and the chooser failure build their own toasts.
     */
    private void ShowToast(String strMsg){
		Toast toast = Toast.makeText(this, strMsg,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}    

	/**
	 * When storage is mounted, returns the external storage root plus "/" plus mAppname, so a root
	 * of /sdcard gives /sdcard/ followed by mAppname. Otherwise it returns the app's internal
	 * files directory. The directory may not exist yet; saveImage creates it.
	 */
	public String getSDPath(){ 
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist)  { 
           return Environment.getExternalStorageDirectory().toString()+"/"+mAppname; 
        }else{
			return this.getFilesDir().getPath();
        } 
               
    } 	

	/**
	 * Writes mBitmap as a PNG under getSDPath() and asks the media scanner to index the file. It
	 * returns 0 once the file is written, and 2 when writing fails. Without mounted external
	 * storage it returns 2 and shows the storage error toast.
	 */
	public int saveImage(String strFileName,boolean bToast){
		// Starts as the failure code; only the end of the successful try block sets it to 0.
		int iret = 2;
		boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(isSDCardExist)
    	{
    		// A null bitmap is only logged here. compress then throws, the catch prints the trace
    		// and 2 is returned.
    		if(mBitmap == null){
    			Log.e(LOG_TAG,"bitmap is null.");
    		}
    		String strPath = getSDPath();
            try  {	      
            	File df = new File(strPath);
            	// If mkdirs cannot create the directory, createNewFile below throws and the method
            	// returns 2.
            	if (!df.exists())
            	{
            		Log.d("MagicMirror", "Dir not exist create it " + strPath);
            		df.mkdirs();// 创建文件夹
            		Log.d("MagicMirror", "Make dir success: " + strPath);
            	}
            	
            	File f = new File(strPath + "/" + strFileName);
            	// createNewFile returns false when the file already exists, and that result is not
            	// used. The stream then truncates and overwrites the file, so each share replaces
            	// the previous test123.png.
            	f.createNewFile();
               FileOutputStream fos = new FileOutputStream(f); 
                        if (null != fos) { 
                            try {
                                // PNG is lossless, so the quality argument 50 does not change the
                                // output.
                                mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos); 
                                fos.flush(); 
                            } finally {
                                // Closed in finally so the file handle is released even if
                                // compress or flush throws.
                                fos.close(); 
                            }
                        	}                         
                    //最后通知图库更新 
   			 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
   			 Uri uri = Uri.fromFile(new File(strPath + "/" + strFileName));
   			 intent.setData(uri);
   			 this.sendBroadcast(intent);
   			 iret = 0;

            } catch (FileNotFoundException e) { 
                     e.printStackTrace(); 
            } 
            catch (Exception e) { 
                     e.printStackTrace(); 
            } 

			// With bToast set, the toast shows the full file path; every caller in this activity
			// passes false.
			if(bToast){
				ShowToast(getResources().getString(R.string.picture_path)+strPath + "/" + strFileName);
			}
    	}
    	else
    	{
    		// Without mounted storage nothing is written, and the error text comes from ErrorMsg
    		// in its Chinese variant.
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}
	
	    return iret;
	}
	
	/**
	 * Each of BasicData's message codes maps to one UI action. The network, SD card and "not
	 * installed" codes show their toasts; MSG_START_SHOW_SENDING shows the sending overlay and
	 * MSG_STOP_SHOW_SENDING hides it.
	 */
	Handler mHandler = new Handler() {
        //2. handle Handler of the dialog        
        public void handleMessage(android.os.Message msg) {
            // Runs on the main thread, so the worker threads in onClick can toggle the overlay
            // safely by message; unknown codes reach default and are ignored.
            switch (msg.what) {
            case BasicData.MSG_NET_CONNECTED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_net_connected_false);
					ShowToast(strMsg);
				}
				break;				
            case BasicData.MSG_SDCARD_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_sdcard_false);
					ShowToast(strMsg);
				}
				break;
            case BasicData.MSG_WX_INSTALLED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_wx_installed_false);
					ShowToast(strMsg);
				}
				break;
            case BasicData.MSG_START_SHOW_SENDING:
            	mViewSending.setVisibility(View.VISIBLE);
				break;
            case BasicData.MSG_STOP_SHOW_SENDING:
            	mViewSending.setVisibility(View.INVISIBLE);
				break;
            case BasicData.MSG_INSTAGRAM_INSTALLED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_instagram_installed_false);
					ShowToast(strMsg);
				}
				break;  
            case BasicData.MSG_WHATSAPP_INSTALLED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_whatsapp_installed_false);
					ShowToast(strMsg);
				}
				break;   
            case BasicData.MSG_LINE_INSTALLED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_line_installed_false);
					ShowToast(strMsg);
				}
				break;   
            case BasicData.MSG_TUMBLR_INSTALLED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_tumblr_installed_false);
					ShowToast(strMsg);
				}
				break;
            case BasicData.MSG_KAKAO_INSTALLED_FALSE:
            	{
            		String strMsg = getResources().getString(R.string.msg_kakaotalk_installed_false);
					ShowToast(strMsg);
				}
				break;  
			default:
				break;
			}
            // The base handleMessage runs after the switch for every message.
            super.handleMessage(msg);
		};
	};	
	
	/**
	 * Writes BasicData.isNetConnected and, only when online, BasicData.isWXInstalled, queuing one
	 * toast message for the first check that fails. Returning early when offline leaves
	 * isWXInstalled at its earlier value. If a check throws, the trace is printed and that flag
	 * keeps whatever it held before.
	 */
	private void DoCheckSharePrepare(){
		//1.check
		try{
			BasicData.isNetConnected = CheckisNetworkConnected(this);
			if(BasicData.isNetConnected == false){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_NET_CONNECTED_FALSE;
				mHandler.sendMessage(msg);
				return;
			}
		}catch(Exception e) { e.printStackTrace(); }

		try{
			BasicData.isWXInstalled = CheckisWXInstalled(this);		
			if(BasicData.isWXInstalled == false){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_WX_INSTALLED_FALSE;
				mHandler.sendMessage(msg);
			}
		}catch(Exception e) { e.printStackTrace(); }		
	}
	
	/**
	 * Same as the network half of DoCheckSharePrepare; callers read BasicData.isNetConnected right
	 * after this returns.
	 */
	private void DoCheckNetwork(){
		try{
			BasicData.isNetConnected = CheckisNetworkConnected(this);
			if(BasicData.isNetConnected == false){
				Message msg = mHandler.obtainMessage();
				msg.what = BasicData.MSG_NET_CONNECTED_FALSE;
				mHandler.sendMessage(msg);
			}
		}catch(Exception e) { e.printStackTrace(); }
	}	
	/**
	 * Returns false for a null context or when there is no active network; otherwise returns the
	 * active network's isAvailable result.
	 */
	public boolean CheckisNetworkConnected(Context context) {
		  if (context != null) {
		    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		    if (mNetworkInfo != null) {
		      return mNetworkInfo.isAvailable();
		    }
		  }
		  return false;
	}

	/**
	 * Scans every installed package for the WeChat package name and stops at the first match; a
	 * null list counts as not installed. The list is read fresh on each call, so an app installed
	 * while the dialog is open is found on the next click.
	 */
	public boolean CheckisWXInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i=0;i<pinfo.size();i++)
			{
				if(pinfo.get(i).packageName.equals("com.tencent.mm")){ 
					return true;
				}
			} 
		}
		return false;
	}
	
	/**
	 * Same linear scan as CheckisWXInstalled, and the four methods after it repeat it; only the
	 * package name compared differs.
	 */
	public boolean CheckisInstagramInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i=0;i<pinfo.size();i++)
			{
				if(pinfo.get(i).packageName.equals("com.instagram.android")){ 
					return true;
				}
			} 
		}
		return false;
	}
	
	public boolean CheckisWhatsappInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i=0;i<pinfo.size();i++)
			{
				if(pinfo.get(i).packageName.equals("com.whatsapp")){ 
					return true;
				}
			} 
		}
		return false;
	}
	
	public boolean CheckisLineInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i=0;i<pinfo.size();i++)
			{
				if(pinfo.get(i).packageName.equals("jp.naver.line.android")){ 
					return true;
				}
			} 
		}
		return false;
	}
	
	public boolean CheckisTumblrInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i=0;i<pinfo.size();i++)
			{
				if(pinfo.get(i).packageName.equals("com.tumblr")){ 
					return true;
				}
			} 
		}
		return false;
	}
	
	public boolean CheckisKakaoInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i=0;i<pinfo.size();i++)
			{
				if(pinfo.get(i).packageName.equals("com.kakao.talk")){ 
					return true;
				}
			} 
		}
		return false;
	}	

	/** QQ
	 * 
	 */
	/**
	 * 判断用户是否已成功登陆， ready的意思是已经获取到了openid，并且会话未过期。
	 */
	public boolean ready(Context context) {
		// A null QQ client counts as not ready.
		if (mTencent == null) {
			return false;
		}
		return mTencent.isSessionValid() && mTencent.getOpenId() != null;
	}	
	/**
	 * onComplete forwards to the overridable doComplete hook, so callers such as
	 * LoginAndStartAvatar override only the success path; errors and cancels are ignored.
	 */
	private  class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	/**
	 * Passed to the QQ setAvatar call; all three callbacks are empty, so the avatar result is not
	 * reported.
	 */
	private class AvatarBaseUiListener implements IUiListener {

		public AvatarBaseUiListener() {

		}

		@Override
		public void onComplete(JSONObject response) {
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {
			
		}
	}
	
	/**
	 * Puts the path under the "picture" key and hands it to the QQ client's setAvatar, with this
	 * activity as the host.
	 */
	private void doSetAvatarByPath(String path) {
		Bundle params = new Bundle();
		//设置图片为本地的图片
		params.putString("picture", path);
		Log.e(LOG_TAG,"path:"+path);
		mTencent.setAvatar(ShareHelperActivity.this, params, new AvatarBaseUiListener());
	}
	
    public void startAvatar() {
   	 	String fileName = "test123.png";
   	 	String path = "file://" + getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
            doSetAvatarByPath(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Logs in with scope "all" only when the session is invalid. After a successful login,
     * doComplete sends a user-info request without a listener, then saves the image and sets the
     * avatar. When the session is already valid, no call is made here.
     */
    private void LoginAndStartAvatar() {
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                	mTencent.requestAsync("user/get_simple_userinfo", null, "GET", null, null);
                	startAvatar();
                }
            };
            mTencent.login(this, "all", listener);
        } 
    }

    /**
     * The missing-storage toast does not stop the flow. startAvatar still runs, now or after
     * login; its saveImage then shows its own storage toast and returns 2, and the save-failure
     * toast follows.
     */
    public void setAvatar() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist)
    	{
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        if (ready(this)) {
            startAvatar();
        } else {
            LoginAndStartAvatar();
        }
    }
    
    
	//QQ
    public void shareToQQHaoyou() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist)
    	{
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToQQHaoYou();
    }
    //share to QQ
    public void startShareToQQHaoYou() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToQQHaoYouByPath(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
	//facebook
    public void shareToFacebook() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToFacebook();
    }
    //share to facebook
    public void startShareToFacebook() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToFB(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Gets the Umeng controller for the "com.umeng.share" descriptor, attaches the saved file as
     * the share image and shares directly to Facebook. The listener toasts at start and treats
     * eCode 200 as success and any other code as failure.
     */
    private void doShareToFB(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	mController.getConfig().supportAppPlatform(this, SHARE_MEDIA.FACEBOOK, "com.umeng.share", true);
    	UMImage localImage = new UMImage(this, new File(path));
    	//添加图片
    	mController.setShareMedia(localImage);
    	
    	mController.directShare(this, SHARE_MEDIA.FACEBOOK, new SocializeListeners.SnsPostListener() {

			 @Override
			 public void onStart() {
			  Toast.makeText(mContext, "分享开始", Toast.LENGTH_SHORT).show();
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				  if (eCode == 200) {
				   Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				  } else {
				   Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				  
				  }				
			 }
			});   
    	
    	
    }
    
    
    
	//Instagram
    public void shareToInstagram() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToInstagram();
    }
    //share to Instagram
    public void startShareToInstagram() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToInstagram(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Decodes the saved file back into a Bitmap instead of passing the File; decodeFile returns
     * null when the file cannot be decoded. The Instagram handler is added to the SDK before
     * directShare, and the listener ignores the result.
     */
    private void doShareToInstagram(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	UMInstagramHandler instagramHandler = new UMInstagramHandler(this);
    	instagramHandler.addToSocialSDK();
    	mController.setShareMedia(new UMImage(this, BitmapFactory.decodeFile(path)));
    	mController.directShare(this, SHARE_MEDIA.INSTAGRAM, new SocializeListeners.SnsPostListener() {

			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {			
			 }
			});    	
    }
    
    
	//Twitter
    public void shareToTwitter() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToTwitter();
    }
    //share to Twitter
    public void startShareToTwitter() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToTwitter(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Same steps as doShareToFB with the Twitter platform, including the start toast and the eCode
     * 200 success test.
     */
    private void doShareToTwitter(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	mController.getConfig().supportAppPlatform(this, SHARE_MEDIA.TWITTER, "com.umeng.share", true);
    	UMImage localImage = new UMImage(this, new File(path));
    	//添加图片
    	mController.setShareMedia(localImage);
    	
    	mController.directShare(this, SHARE_MEDIA.TWITTER, new SocializeListeners.SnsPostListener() {

			 @Override
			 public void onStart() {
			  Toast.makeText(mContext, "分享开始", Toast.LENGTH_SHORT).show();
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				  if (eCode == 200) {
				   Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				  } else {
				   Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				  }				
			 }
			});     	
    }
	//Whatsapp
    public void shareToWhatsapp() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToWhatsapp();
    }
    //share to Whatsapp
    public void startShareToWhatsapp() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToWhatsapp(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Adds the WhatsApp handler to the SDK before sharing the saved file; the result callbacks are
     * empty.
     */
    private void doShareToWhatsapp(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	UMWhatsAppHandler whatsappHandler = new UMWhatsAppHandler(this);
    	whatsappHandler.addToSocialSDK();
    	UMImage localImage = new UMImage(this, new File(path));
    	//添加图片
    	mController.setShareMedia(localImage);
    	
    	mController.directShare(this, SHARE_MEDIA.WHATSAPP, new SocializeListeners.SnsPostListener() {

			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				  
			 }
			});     	
    }
    
    //Line
    public void shareToLine() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToLine();
    }
    //share to Line
    public void startShareToLine() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToLine(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Adds the Line handler to the SDK, then shares the saved file; the result is not reported.
     */
    private void doShareToLine(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	UMLineHandler lineHandler = new UMLineHandler(this);
    	lineHandler.addToSocialSDK();
    	UMImage localImage = new UMImage(this, new File(path));
    	//添加图片
    	mController.setShareMedia(localImage);
    	
    	mController.directShare(this, SHARE_MEDIA.LINE, new SocializeListeners.SnsPostListener() {

			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				  
			 }
			});     	
    }
    
    //Tumblr
    public void shareToTumblr() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToTumblr();
    }
    //share to Tumblr
    public void startShareToTumblr() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToTumblr(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Adds the Tumblr handler to the SDK, then shares the saved file; both callbacks are empty.
     */
    private void doShareToTumblr(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	UMTumblrHandler tumblrHandler = new UMTumblrHandler(this);
    	tumblrHandler.addToSocialSDK();
    	UMImage localImage = new UMImage(this, new File(path));
    	//添加图片
    	mController.setShareMedia(localImage);
    	
    	mController.directShare(this, SHARE_MEDIA.TUMBLR, new SocializeListeners.SnsPostListener() {

			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {				  
			 }
			});     	
    }
	//KakaoTalk
    public void shareToKakaoTalk() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToKakaoTalk();
    }
    //share to KakaoTalk
    public void startShareToKakaoTalk() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
        	doShareToKakaoTalk(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
    
    /**
     * Adds the Kakao handler to the SDK, then shares the saved file; neither callback does
     * anything.
     */
    private void doShareToKakaoTalk(String path){
    	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	UMKakaoHandler kakaohandler = new UMKakaoHandler(this);
    	kakaohandler.addToSocialSDK();
    	UMImage localImage = new UMImage(this, new File(path));
    	//添加图片
    	mController.setShareMedia(localImage);
    	
    	mController.directShare(this, SHARE_MEDIA.KAKAO, new SocializeListeners.SnsPostListener() {
			 @Override
			 public void onStart() {
			 }
			 @Override
			 public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {				  
			 }
			});     	
    }    
    
    /**
     * Builds the QQ share bundle from the local image path, the app name, the image share type and
     * cflag 0, which leaves the QZone bit clear.
     */
    private void doShareToQQHaoYouByPath(final String path) {
        final Bundle params = new Bundle();
        int mExtraFlag = 0x00;
        String appName = "MYOTee";
        // 5: image share type
        int shareType = 5;
        
        params.putString("imageLocalUrl",  path);
        params.putString("appName", appName);
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtraFlag);
        
        doShareToQQ(params);
    }   
    
    private void shareToQZONE() {
    	boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(!isSDCardExist){
    		ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
    	}    	
        startShareToQZONE();
    }

	public void startShareToQZONE() {
   	 	String fileName = "test123.png";
   	 	String path = getSDPath() + "/" + fileName;

        //save image
		int iret = saveImage(fileName,false);
        if(iret == 0){
            doShareToQZONEByPath(path);
        }else{
        	ShowToast(getResources().getString(R.string.msg_save_failure_for_share));
        }
    }
	/**
	 * Same bundle as doShareToQQHaoYouByPath except cflag, where 0x00 | 1 gives 1 and sets the
	 * QZone bit.
	 */
	private void doShareToQZONEByPath(final String path) {
        final Bundle params = new Bundle();
        int mExtraFlag = 0x00;
        String appName = "MYOTee";
        // 5: image share type
        int shareType = 5;
        
        params.putString("imageLocalUrl",  path);
        params.putString("appName", appName);
        params.putInt("req_type", shareType);
        // 1: open the QZone share flow
        mExtraFlag |= 1;
        params.putInt("cflag", mExtraFlag);
        
        doShareToQQ(params);
	}
	/**
	 * Creates a new QQ client for each share instead of reusing mTencent, and calls shareToQQ from
	 * a new thread. The listener logs every outcome and toasts the JSON response or the error
	 * message.
	 */
	private void doShareToQQ(final Bundle params) {
		final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		final Activity activity = this;
        new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						Log.e(LOG_TAG, "onCancel");
					}

					@Override
					public void onComplete(JSONObject json) {
						Log.e(LOG_TAG, "onComplete" + json.toString());
						ShowToast(json.toString());
					}

					@Override
					public void onError(UiError error) {
						Log.e(LOG_TAG, "onError" + error.errorMessage);
						ShowToast(error.errorMessage);
					}
					
				});
			}
		}).start();
	}

	
//	Weibo
    public boolean isInstallWeibo() {
    	// Returns false when the Weibo API has not been created, otherwise whether the Weibo
    	// client is installed.
    	if(mWeiboShareAPI == null){
    		return false;
    	}else{
    		return mWeiboShareAPI.isWeiboAppInstalled();
    	}
    }
    
    /**
     * Passes intents that come back to this activity to the Weibo API with this as the handler,
     * which is how onResponse receives share results.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }	

    /**
     * Registers a download listener only when the Weibo API exists and the client is missing;
     * cancelling the install shows a toast.
     */
    public void downloadWeiboApp(){
		  if (mWeiboShareAPI !=null && !mWeiboShareAPI.isWeiboAppInstalled()) {				  
				   mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				       @Override
				       public void onCancel() {
				              ShowToast("取消安装");
				       }
				   });
			  }
    }
    
    /**
     * Both the outer and inner checks test installation, so the message is sent only when the
     * client is installed; every other case shows the not-installed toast.
     */
    public void weiboShare(){
    	if(mWeiboShareAPI.isWeiboAppInstalled()){
     	   if(!isInstallWeibo()){
     		   ShowToast(getResources().getString(R.string.msg_weibo_installed_false));
	       }else{
	    	   sendWeiboMessage();
	       }
		}else{
			ShowToast(getResources().getString(R.string.msg_weibo_installed_false));
		}
    }
    @Override
	public void onResponse(BaseResponse baseResp) {
		// 0: ok, 1: cancelled, 2: failed
		switch (baseResp.errCode) {
        case 0:
        	ShowToast("成功");
            break;
        case 1:
        	ShowToast("取消");
            break;
        case 2:
        	ShowToast("Error Message: " + baseResp.errMsg);
            break;
        // Result codes outside 0 to 2 show nothing.
        default:
            break;
        }
    }

    /**
     * Wraps the current mBitmap as a Weibo image object; no file is written for Weibo.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(mBitmap);
        return imageObject;
    }    
    
    /**
     * Sends only when the installed client supports the share API, and toasts otherwise. The
     * transaction is the plain millisecond count, e.g. "12345" at 12345 ms, with no type prefix as
     * buildTransaction would add.
     */
    public void sendWeiboMessage() {
        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
        	WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = getImageObj();
 
            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(request);

        } else {
        	ShowToast("微博版本不支持第三方应用发微博，请升级最新版本");
        }
    }	
	
	
	
    /**
     * First logs every extra of the returned intent under the TestData tag. A null intent or null
     * extras throws inside the try and is skipped, leaving result as "null". It then passes the
     * result to the Umeng SSO handler registered for this request code, if there is one.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String result = "null";
		try {
			Bundle b = data.getExtras();
			Set<String> keySet = b.keySet();
			// result records the key count, so three extras give "result size:3".
			if (keySet.size() > 0) {
				result = "result size:" + keySet.size();
			}

			for (String key : keySet) {
				Object sub = b.get(key);
				Log.d("TestData", "Result:" + key + "   " + sub.toString());
			}
		} catch (Exception e) {
		}

		Log.d("TestData", "onActivityResult   " + requestCode + "   "
				+ resultCode + "   " + result);
		
		
		final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);		
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}

}
