/*
 * Lets the user pick a gallery image, add text, and send both as a multipart POST for feedback.
 * onCreate gathers the device and app fields, openPhoto and onActivityResult load the chosen image
 * into mNewBitmap, and the upload button starts a worker thread that writes it to a PNG with
 * saveImage and then sends it with PostToServer. The worker never touches views: every UI change,
 * from showing the sending overlay to the closing toast, is posted to mHandler as one of the MSG_
 * constants. mNewBitmap is shared by the main thread and the worker, and both onDestroy and the
 * save hold the activity's own lock while using it.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Folder name that getSDPath appends to the external storage root.
	 */
	private String appname = "myotee";
	private String LOG_TAG = "myoface";
	
	
	// Constant
	public final static int MSG_READ_PIC = 0;
	/**
	 * MSG_UPLOAD_SUCC and the next three each end the activity in mHandler after a toast;
	 * MSG_READ_PIC, sent from onActivityResult, only shows a toast.
	 */
	public final static int MSG_UPLOAD_SUCC = 1;
	public final static int MSG_UPLOAD_ERR = 2;
	public final static int MSG_UPLOAD_FRE_LIMIT = 3;
	/**
	 * Sent by the worker before saving starts; the overlay is hidden again inside each terminal
	 * case of mHandler.
	 */
	public final static int MSG_START_SHOW_SENDING = 4;
	public final static int MSG_STOP_SHOW_SENDING = 5;
	public final static int MSG_PIC_SIZE_LIMIT = 6;
	private Context mContext;
	
	// UI
	private Button mBtnBack;
	private EditText mEditText;
	private Button mBtnSelect;
	private ImageView mImageView;
	private Button mBtnUpload;
	/**
	 * Overlay holding the rotating loading image, invisible until an upload starts.
	 */
	private View mViewSending;
	
	// POST DATA
	private String mText = null;
	/**
	 * Form fields posted by PostToServer; mText is read from the EditText just before the worker
	 * starts, and the others are set in onCreate.
	 */
	private String mPlatform = null;
	private String mSysVersion = null;
	private String mAppVersion = null;
	private String mElemtype = null;
	
	/**
	 * Image chosen in the gallery, written to disk by saveImage and recycled in onDestroy; both of
	 * those hold synchronized (this).
	 */
	private Bitmap mNewBitmap = null;
	// Save dir
	private String mFilepath = null;
	/**
	 * Fixed name, so each upload overwrites the previous temporary PNG.
	 */
	private String mFilename = "temp_upload.png";
	// File
	private File mNewFile = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		
		mBtnBack = (Button)findViewById(R.id.btnGetBack);
		mEditText = (EditText)findViewById(R.id.edittext_feedback_text);
		mBtnSelect = (Button)findViewById(R.id.btn_feedback_select);
		mImageView = (ImageView)findViewById(R.id.imageview_feedback_show);
		mBtnUpload = (Button)findViewById(R.id.btn_feedback_upload);
		
		mBtnSelect.setOnClickListener(this);
		mBtnUpload.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		

		DisplayMetrics dm = new DisplayMetrics();  
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
        wm.getDefaultDisplay().getMetrics(dm); 
        
		mPlatform = "1";
		// Build.VERSION.SDK is the API level as a string, posted as sysversion.
		mSysVersion = Build.VERSION.SDK;
		mAppVersion = getVersion(this);
		mViewSending = findViewById(R.id.relativelayout_share_dialog_sending);
		ImageView img_loading = (ImageView)findViewById(R.id.imageview_load);
		RotateAnimation rotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(this, R.anim.refresh);
		img_loading.setAnimation(rotateAnimation);
		mViewSending.setVisibility(View.INVISIBLE);
		mElemtype = "23";
		MobclickAgent.onEvent(this, "EnterFeedbackPage");
	}
	
	/**
	 * Reads versionName for this package from the package manager, or returns the placeholder
	 * unknow_appversion if the lookup throws NameNotFoundException.
	 */
	public String getVersion(Context context) { 
		String appVersion;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVersion = "unknow_appversion";
		}
		return appVersion;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same lock the upload thread holds around saveImage, so the bitmap is not recycled in the
		// middle of a write; the isRecycled check keeps a bitmap from being recycled twice.
		synchronized (this) {
			if (mNewBitmap != null && !mNewBitmap.isRecycled()) {
				mNewBitmap.recycle();
			}
			mNewBitmap = null;
		}
		mNewFile = null;
		mImageView = null;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btnGetBack:
				this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			//选择图片按钮	
			case R.id.btn_feedback_select:
				openPhoto();
				break;
			//点击上传
			case R.id.btn_feedback_upload:
				// Text alone is not accepted: an image must be chosen first.
				if (mNewBitmap == null) {
					ShowToast("请选择图片！");
					break;
				}
				MobclickAgent.onEvent(this, "BtnFeedbackUpload");
				// The result is stored in the static BasicData.isNetConnected and then checked.
				BasicData.isNetConnected = CheckisNetworkConnected(this);
				if (!BasicData.isNetConnected) {
					ShowToast("网络未连接，请连接网络");
					break;
				}
				// Captured on the main thread so the worker never reads the EditText.
				mText = mEditText.getText().toString();
				
				// Networking runs off the main thread, and UI changes go back through mHandler.
				// The order matters: show the overlay, write the PNG, then post the file that was
				// just written; a PNG that could not be written ends as an upload error.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = MSG_START_SHOW_SENDING;
						mHandler.sendMessage(msg);
						int saved;
						// onDestroy recycles the bitmap under the same lock, so not while it is written.
						synchronized (FeedbackActivity.this) {
							saved = saveImage(false);
						}
						if (saved == 0) {
							PostToServer();
						} else {
							Message err = new Message();
							err.what = MSG_UPLOAD_ERR;
							mHandler.sendMessage(err);
						}
					}
				}).start();
				break;
			default:
				break;
		}
	}
	
	//选择图片方法
	void openPhoto(){
		// ACTION_PICK on the external images collection opens a gallery picker; request code 1 is
		// the one onActivityResult matches.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							  "image/*");
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// A cancelled pick leaves the previous mNewBitmap and preview unchanged.
				if (resultCode == Activity.RESULT_OK) {

					try {
						// If this throws, for example on a null data intent, mNewBitmap is not
						// reassigned and the catch only reports MSG_READ_PIC.
						mNewBitmap = BitmapUtil.getResizedBitmap(
								null, null, this, data.getData(), 200, false);	
						mImageView.setImageBitmap(mNewBitmap);
					} catch (Exception e) {
						Log.d(LOG_TAG, "exception");
						Message msg = new Message();
						msg.what = MSG_READ_PIC;
						mHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
	Bitmap compressBitmap(Bitmap image, int maxSize) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
        
        return image;  
    }  
	/**
	 * Writes mNewBitmap as a PNG to getSDPath()/temp_upload.png, which is the app's files folder
	 * when external storage is not mounted, and asks the media scanner to index it. Returns 0 once
	 * the file is written, and 1 when writing fails.
	 */
	public int saveImage(boolean stat) {

		// Starts at 0 and is set to 1 only in a catch; a null mNewBitmap is logged below but still
		// fails at compress, so that case also returns 1.
		int return_flag = 0;

		if (mNewBitmap == null) {
			Log.e(LOG_TAG, "mNewBitmap is null.");
		}
		String strPath = getSDPath();
		
		try {
			// Get Filepath of new image
			mFilepath = strPath + "/" + mFilename;
			File destDir = new File(strPath);
			// The result of mkdirs is not checked, so a directory that could not be made shows up
			// as an exception at createNewFile or at the stream.
			if (!destDir.exists()) {
				Log.d("MagicMirror", "Dir not exist create it " + strPath);
				destDir.mkdirs();
				Log.d("MagicMirror", "Make dir success: " + strPath);
			}

			// Create new image file
			mNewFile = new File(strPath + "/" + mFilename);
			
			// createNewFile returns false for an existing file, and FileOutputStream then
			// truncates it, so an old temp file is replaced.
			mNewFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(mNewFile);
			
			try {
				// The quality value is ignored for PNG, which is lossless.
				mNewBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				// Closes the stream even when compress throws, before the outer catch sets the
				// flag to 1.
				fos.close();
			}

			// Update in system
			Intent imgIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The scan broadcast is sent only after the file is closed, so the media store sees
			// the finished PNG.
			Uri uri = Uri.fromFile(new File(strPath + "/" + mFilename));
			imgIntent.setData(uri);
			sendBroadcast(imgIntent);

		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return_flag = 1;
		} catch (Exception e) {
			e.printStackTrace();
			return_flag = 1;
		}
		return return_flag;
	}
	
	public String getSDPath() {
		// 返回保存图片的目录：有SD卡时为SD卡下的应用目录，否则为应用内部目录
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		// With storage mounted the result is the external root followed by /myotee; otherwise it
		// is the app's internal files directory.
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString() + "/"
					+ appname;

		} else {
			return getFilesDir().getPath();
		}
	}
	
	
	/**
	 * Short toast placed at the bottom centre of the screen.
	 */
	private void ShowToast(String toast_str) {
		Toast toast = Toast.makeText(this, toast_str,
			Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	/* Post to Server */
	void PostToServer() {
		// The endpoint can be overridden with the system property myoface.feedback.url; otherwise
		// a built-in default is used.
		String url = System.getProperty("myoface.feedback.url", "http://203.0.113.10/lianmeng/public/new.php");
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Forces HTTP/1.1 for the request.
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			HttpPost httppost = new HttpPost(url);
			MultipartEntity mpEntity = new MultipartEntity();
			
			// Reads the file that the latest saveImage set in mNewFile, so the save has to succeed
			// first, which the worker checks before calling here.
			ContentBody cbFile = new FileBody(mNewFile,
					"image/png");
			
			// The part names are the form fields the server receives; StringBody with UTF-8 keeps
			// non-ASCII feedback text intact.
			mpEntity.addPart("imgdata", cbFile);
			mpEntity.addPart("condata", new StringBody(mText,  Charset
					.forName("UTF-8")));
			mpEntity.addPart("platform", new StringBody(mPlatform,  Charset
					.forName("UTF-8")));
			mpEntity.addPart("sysversion", new StringBody(mSysVersion,  Charset
					.forName("UTF-8")));
			mpEntity.addPart("appversion", new StringBody(mAppVersion,  Charset
					.forName("UTF-8")));
			mpEntity.addPart("elemtype", new StringBody(mElemtype,  Charset
					.forName("UTF-8")));
			
			httppost.setEntity(mpEntity);

			HttpResponse response = httpclient.execute(httppost);

			Log.d(LOG_TAG, "getStatusLine|" + response.getStatusLine());

			// Only lines that begin with { and end with } are kept and joined, so HTML or blank
			// lines around the JSON are dropped; if no line qualifies, the empty string makes
			// JSONObject throw, which ends as MSG_UPLOAD_ERR.
			StringBuilder builder = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			String line;
			line = reader.readLine();

			while (line != null) {
				if (line.length() > 0) {
					if (line.charAt(0) == '{'
							&& line.charAt(line.length() - 1) == '}') {
						builder.append(line);
					}
				}
				line = reader.readLine();
			}
			httpclient.getConnectionManager().shutdown();

			String response_string = builder.toString();

			// A missing ret or code field also throws JSONException, which is handled as an upload
			// error.
			JSONObject jitem = new JSONObject(response_string);
			int ret = jitem.getInt("ret");
			int code = jitem.getInt("code");
			Log.d(LOG_TAG, "ret:" + ret + "|code:" + code);
			

			// Starts as MSG_UPLOAD_ERR, and ret 0 wins over any code; for example ret 1 with code
			// 1004 gives MSG_UPLOAD_FRE_LIMIT, code 1006 gives MSG_PIC_SIZE_LIMIT, and 1000, 1002,
			// 1003, 1005 or any other code stay MSG_UPLOAD_ERR.
			Message msg = new Message();
			msg.what = MSG_UPLOAD_ERR;
			if (ret == 0) {
				msg.what = MSG_UPLOAD_SUCC;
			} else {
				if (code == 1000) {
					msg.what = MSG_UPLOAD_ERR;
				}
				else if (code == 1002) {
					msg.what = MSG_UPLOAD_ERR;
				}
				else if (code == 1003) {
					msg.what = MSG_UPLOAD_ERR;
				}
				else if (code == 1005) {
					msg.what = MSG_UPLOAD_ERR;
				}
				// 1004 : 上传太频繁
				else if (code == 1004) {
					msg.what = MSG_UPLOAD_FRE_LIMIT;
				} else if (code == 1006) {
					msg.what = MSG_PIC_SIZE_LIMIT;
				}

			}
			mHandler.sendMessage(msg);

		} catch (ClientProtocolException e) {
			Message msg = new Message();
			msg.what = MSG_UPLOAD_ERR;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = new Message();
			msg.what = MSG_UPLOAD_ERR;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = MSG_UPLOAD_ERR;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = MSG_UPLOAD_ERR;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}

	}
	void DelTemp() {
	}
	
	/**
	 * Created during field initialization on the main thread, so it binds to the main looper and
	 * handleMessage runs there; this is why the worker sends all view updates through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_READ_PIC:
				ShowToast("读取图片错误，请重新选择图片");
				break;
			// Each upload outcome hides the overlay, shows its own toast and finishes with the
			// same slide-out animation as the back button.
			case MSG_UPLOAD_SUCC:
				{
					mViewSending.setVisibility(View.INVISIBLE);
					ShowToast("上传成功，感谢您的反馈");
					FeedbackActivity.this.finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				break;
			case MSG_PIC_SIZE_LIMIT:
			{
				mViewSending.setVisibility(View.INVISIBLE);
				ShowToast("图片太大，请压缩图片后重试");
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				
			}
			break;
			case MSG_UPLOAD_ERR:
			{
				mViewSending.setVisibility(View.INVISIBLE);
				ShowToast("服务器繁忙，请稍后重试");
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
				
				break;
			case MSG_UPLOAD_FRE_LIMIT: 
			{
				mViewSending.setVisibility(View.INVISIBLE);
				ShowToast("上传太频繁，请稍后重试");
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
				break;
			case MSG_STOP_SHOW_SENDING:
				mViewSending.setVisibility(View.INVISIBLE);
				break;
			case MSG_START_SHOW_SENDING:
				mViewSending.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise returns
	 * whether the active network reports itself available.
	 */
	public boolean CheckisNetworkConnected(Context context) {
		if (context != null) {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();

			}
		}
		return false;

	}
}
