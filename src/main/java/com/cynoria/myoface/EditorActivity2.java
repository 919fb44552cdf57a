/*
 * Runs the two-person face editor: a WebView page draws two characters, and a tab strip over a
 * ViewPager of per-part grids lets the user choose hair, colors, face parts, clothes, bubble and
 * other elements for whichever person is active. Each grid click updates the selection arrays held
 * by the application object (itemIndexsNum2 and itemIndexsColor2, indexed by mode, person slot and
 * part) and then sends a script call to the page built by getJSFunParam. Startup must run
 * InitDevice, InitUI, InitData and InitOp in that order. When the page finishes loading,
 * MSG_START_INIT_HEADEDIT serializes both persons with getParamV2 and draws them. Save and share
 * both capture the WebView's drawing cache as a centered square bitmap, and save also stores both
 * persons as a record.
 */
package com.cynoria.myoface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class EditorActivity2 extends Activity implements OnClickListener{
	/**
	 * Prefix for saved image file names and the name of the folder created under external storage;
	 * savePicture and getSDPath both use it.
	 */
	private String appname = "FaceQ";
	private String LOG_TAG = "myoface";
	private Context mContext;
	private WebView mWebview;
	private BasicDataApplication mBasicDataApplication = null;
	private ImageView imageviewLoading;
	private LinearLayout ll;
	private RelativeLayout relativelayoutBg, relativelayoutOp, relativelayoutWebview,
	            		   relativelayoutDoubleUserLearn,relativelayoutLoading,
						   relativelayoutET;
	/**
	 * Message codes handled by mHandler. Some are posted from this class, often with a delay, and
	 * the same handler is also given to the JavaScriptObject created in InitUI.
	 */
	public final static int MSG_NET_CONNECTED_FALSE = 1;
	public final static int MSG_SDCARD_FALSE = 2;
	public final static int MSG_WX_INSTALLED_FALSE = 3;
	public final static int MSG_RECORDING_TOO_SHORT = 4;
	public final static int MSG_START_SHOW_SENDING = 5;
	public final static int MSG_STOP_SHOW_SENDING = 6;
	public final static int MSG_START_SHOW_SAVING = 7;
	public final static int MSG_STOP_SHOW_SAVING = 8;
	public final static int MSG_STOP_SHOW_LOADING = 9;
	public final static int MSG_START_INIT_HEADEDIT = 10;
	public final static int MSG_START_INIT_WEBVIEW_ERR = 11;
	public static final int MSG_CHANGE_POSITION_0 = 12;
	public static final int MSG_CHANGE_POSITION_1 = 13;
	public static final int MSG_SAVE_IMAGE = 14;
	public static final int MSG_SHARE = 15;
	public static final int MSG_EDIT_RECORD2 = 16;
	//Mode Setting
	private static int mEditMode = 0;//0:new 1:edit
	/**
	 * These flags and mEditMode above are static, so their values persist across instances of this
	 * activity in the same process; mEditMode changes only when editType is "new" or "edit".
	 */
	private static boolean isNetConnected = false;
	private static boolean isWXInstalled = false;
	private static boolean isSDCardAvailable = false;
	/**
	 * Set in onPause only when a WebView existed and was paused, so onResume resumes the WebView
	 * only after a matching pause.
	 */
	private boolean isOnPause = false;
	private Button btnBackIndex, btnSave, btnShare, btnSettings, btnSendQipao,
	               mButtonSettingsHY,mButtonSettingsSoundS,
	               mButtonSettingsCancel,mButtonSettingsUserlearn;
	private EditText mEditTextQipao;
	private View mViewSettings;
	private View mViewSaving;
	/**
	 * isSharing is set by a share click and cleared in the finally block of the MSG_SHARE handler,
	 * so share clicks during the 100 ms delay are ignored; isSaving is set and cleared inside the
	 * same click handler.
	 */
	private boolean isSaving = false, isSharing = false;//To prevent duplication clicked
	/**
	 * Sizes computed in InitDevice: the show area (background and WebView) gets half the screen
	 * height in dp, the tab and grid area gets the rest after the 48 dp title, and each grid
	 * cell's height is derived from the grid area.
	 */
	private int heightdp,widthdp,widthPixels,heightPixels,heightdp_op, heightdp_show,heightdp_griditem;
	private int heightdp_title = 48;
	/**
	 * Each holds the text last sent to the page for that person, already escaped and with &el&
	 * line markers, so it can be replayed through bubbleEditA or bubbleEditB when the custom
	 * bubble is picked again.
	 */
	private String strEditQipao = "",strEditQipao2 = "";//默认为空代表第一次打开，个人画点过一次画之后，就应该不为空
	/**
	 * Raw JSON strings for both persons, read from the intent extras only in edit mode and parsed
	 * in InitData.
	 */
	private String sEditModePersonStr1 = null,sEditModePersonStr2 = null;
	private int gMode = 0;//0:brother and sister 1:two girls 2: father and son 
	private int gPosition = 0,gCurTypeIndex = 0;// 0:brother or father 1:sister or son
	/**
	 * Per-tab lists for person A (slot 0). Show holds the drawable resource id drawn in each grid
	 * cell; Index holds the element id for the same cell. Entries must follow the order of the
	 * INDEX_* part constants, because gCurTypeIndex indexes both lists and the application arrays.
	 */
	private List<List<Integer>> listAllTypeElemShow = new ArrayList<List<Integer>>();
	private List<List<Integer>> listAllTypeElemIndex = new ArrayList<List<Integer>>();
	List<GridViewSimpleAdapter> listGridViewAdapters = new ArrayList<GridViewSimpleAdapter>();
	List<View> listGridViews = new ArrayList<View>(); 
	MyPageAdapter myPageAdapter = new MyPageAdapter();
	/**
	 * The same lists for person B (slot 1). In modes 1 and 2 InitData points these fields at the
	 * person A list objects, so both grid sets show the same choices.
	 */
	private List<List<Integer>> listAllTypeElemShow2 = new ArrayList<List<Integer>>();
	private List<List<Integer>> listAllTypeElemIndex2 = new ArrayList<List<Integer>>();
	List<GridViewSimpleAdapter> listGridViewAdapters2 = new ArrayList<GridViewSimpleAdapter>();
	List<View> listGridViews2 = new ArrayList<View>(); 
	MyPageAdapter myPageAdapter2 = new MyPageAdapter();
	/**
	 * Hosts the placeholder activity each tab needs; TabHost.setup(manager) requires a manager
	 * whose dispatchCreate has already been called.
	 */
	LocalActivityManager manager = null;
	TabHost mTabHost = null;
	private ViewPager mViewPager = null;
	/**
	 * Width in pixels of one tab indicator and of the cursor bar under the tabs, set in InitOp to
	 * 21.7% of the screen width.
	 */
	int gCursorWidth;
    ImageView gCursorImage;
    TabWidget mTabWidget;
	int cnt0 = 0,cnt1 = 0;
	/**
	 * One SoundPool per effect, loaded in InitDevice and released in onDestroy; only sp_save is
	 * played in this class.
	 */
	private int music_save,music_share,music_shake,music_boy,music_girl;
	private SoundPool sp_save,sp_share,sp_shake,sp_boy,sp_girl;
	/**
	 * API level parsed from the SDK string in InitDevice; 10 is only the value it holds before
	 * that.
	 */
	private int sysVersion = 10;
	/**
	 * Pending scroll runnable from animateToTab, kept so that a newer tab selection can cancel it
	 * before it runs.
	 */
	private Runnable mTabSelector;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Full path of the most recently saved image, set by saveImage before the file is created.
	 */
	String gCurFilePath;
	
	/*****************************/
	SharedPreferences.Editor editor;
	/**
	 * The "config" preference file, written here for the first-entry tutorial flag and the sound
	 * switch.
	 */
	SharedPreferences preferences;
	/*****************************/
	public void InitDevice(){
		// Must run before setContentView and InitUI, because it sets gMode, mEditMode and the dp
		// sizes that InitUI applies to the layout. The intent extras must carry both dmode and
		// editType: each string is compared with equals, so a missing key gives null and throws.
		// An unrecognized dmode leaves gMode at 0.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();
        sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        sp_save= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        music_save = sp_save.load(this, R.raw.save_succeed, 1); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        sp_share= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_share = sp_share.load(this, R.raw.share_succeed, 1);
        sp_shake= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_shake = sp_shake.load(this, R.raw.shake, 1);
        sp_boy= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_boy= sp_boy.load(this, R.raw.boy, 1);
        sp_girl= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_girl = sp_girl.load(this, R.raw.girl,1);
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
        widthdp = px2dip(this, widthPixels);
        heightdp = px2dip(this, heightPixels);
        // Worked example: 1080x1920 pixels at density 3 gives widthdp 360 and heightdp 640, so
        // heightdp_show is 320, heightdp_op is 640 - 48 - 320 = 272, and heightdp_griditem is (272
        // - 44) * 2 / 5 = 91 after integer division.
        heightdp_show = heightdp/2;
        heightdp_op = heightdp - heightdp_title - heightdp_show;
        heightdp_griditem = (heightdp_op - 44) * 2 / 5;
        Bundle editBundle = EditorActivity2.this.getIntent().getExtras();
        String modeString = editBundle.getString("dmode");
        String typeString = editBundle.getString("editType");
        if(modeString.equals("0")){
        	gMode = 0;
        }else if(modeString.equals("1")){
        	gMode = 1;
        }else if(modeString.equals("2")){
        	gMode = 2;
        }
        // In edit mode the two person JSON strings are kept for InitData; in new mode they stay
        // null and are never parsed.
        if(typeString.equals("new")){
        	mEditMode = 0;
        }else if(typeString.equals("edit")){
        	mEditMode = 1;
        	sEditModePersonStr1 = editBundle.getString("person1");
		    sEditModePersonStr2 = editBundle.getString("person2");
        }
	}
	
	/**
	 * The call order matters. InitDevice sets the mode and sizes that InitUI uses. InitData loads
	 * mBasicDataApplication and the tab lists that InitOp turns into grids and tabs.
	 * BitmapCacheLru is initialized before any grid asks it for images. The WebView begins loading
	 * in InitUI, and its page-finished callback later relies on the state that InitData prepares.
	 */
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		InitDevice();
		setContentView(R.layout.activity_myoface2);
		mContext = this;
        InitUI();
        BitmapCacheLru.initBitmapCache(getApplicationContext());
        InitData();
        InitOp(savedInstanceState);
        // The tutorial overlay appears only on the first entry: the static flag is cleared, 0 is
        // saved under NeverEnteredEditorActivity2, and tapping the overlay hides it.
        if(BasicData.isNeverEnterEditorActivity2){
        	relativelayoutDoubleUserLearn = (RelativeLayout)
        			findViewById(R.id.relativelayout_double_userlearn);
        	relativelayoutDoubleUserLearn.setOnClickListener(
    				new OnClickListener(){
    					@Override
    					public void onClick(View v) {
    						relativelayoutDoubleUserLearn.setVisibility(View.GONE);
    					}
    				}
        	);
        	relativelayoutDoubleUserLearn.setVisibility(View.VISIBLE);
        	BasicData.isNeverEnterEditorActivity2 = false;
        	editor.putInt("NeverEnteredEditorActivity2", 0);
        	editor.commit();
        }
        // The analytics event name depends on whether the editor opened a new pair or an existing
        // record.
        if(mEditMode == 0){
        	MobclickAgent.onEvent(EditorActivity2.this,"EnterEditorPage_DoubleMode");
        }else if(mEditMode == 1){
        	MobclickAgent.onEvent(EditorActivity2.this,"EnterEditorPage_DoubleMode_EditMode");
    	}
    } 
	
	/**
	 * Copies the element ids and the hair and skin colors of two saved persons into slots 0 and 1
	 * of the current mode's selection arrays, and clears each person's transform (BIANSHEN) entry.
	 * All of a person's fields are read before any are written, so a missing key in person1 writes
	 * nothing, while a missing key in person2 leaves person1's values in place. The JSONException
	 * is only printed. The sexual ids are read but change no slot.
	 */
	void setIndexNumAndColorByPerson2(JSONObject person1, JSONObject person2){
		try {
			int sexualindex,sexual2index;
			int hairindex;
			int faceindex;
			int eyebrowindex;
			int eyeindex;
			int mouthindex;
			int noseindex;
			int hatindex;
			int likeindex;
			int featureindex;
			int clothindex;
			int glassindex;
			int bgindex;
			int expindex;
			int qipaoindex;
			String haircolor;
			String facecolor;
			//person1
			 sexualindex = person1.getJSONObject("sexual").getInt("id");
			 sexual2index = 1 - sexualindex;
			 hairindex = person1.getJSONObject("hair").getInt("id");
			 haircolor = person1.getJSONObject("hair").getString("color");
			 faceindex = person1.getJSONObject("face").getInt("id");
			 facecolor = person1.getJSONObject("face").getString("color");
			 eyebrowindex = person1.getJSONObject("eyebrow").getInt("id");
			 eyeindex = person1.getJSONObject("eye").getInt("id");
			 mouthindex = person1.getJSONObject("mouth").getInt("id");
			 noseindex = person1.getJSONObject("nose").getInt("id");
			 featureindex = person1.getJSONObject("feature").getInt("id");
			 hatindex = person1.getJSONObject("hat").getInt("id");
			 bgindex = person1.getJSONObject("background").getInt("id");
			 likeindex = person1.getJSONObject("hobby").getInt("id");
			 clothindex = person1.getJSONObject("cloth").getInt("id");
			 qipaoindex = person1.getJSONObject("bdBubble").getInt("id");
			 glassindex = person1.getJSONObject("glass").getInt("id");
			 expindex = person1.getJSONObject("express").getInt("id");
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_HAIR] = hairindex;
			mBasicDataApplication.itemIndexsColor2[gMode][0][mBasicDataApplication.INDEX_HAIRCOLOR] = haircolor;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_FACE] = faceindex;
			mBasicDataApplication.itemIndexsColor2[gMode][0][mBasicDataApplication.INDEX_SKINCOLOR] = facecolor;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_EYEBROWS] = eyebrowindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_EYE] = eyeindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_MOUTH] = mouthindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_NOSE] = noseindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_FEATURE] = featureindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_GLASS] = glassindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_CLOTHES] = clothindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_HAT] = hatindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_LIKE] = likeindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_BACKGROUND] = bgindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_EXP] = expindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_QIPAO] = qipaoindex;
			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_BIANSHEN] = 0;
			//person2
			sexualindex = person2.getJSONObject("sexual").getInt("id");
			sexual2index = 1 - sexualindex;
			hairindex = person2.getJSONObject("hair").getInt("id");
			haircolor = person2.getJSONObject("hair").getString("color");
			faceindex = person2.getJSONObject("face").getInt("id");
			facecolor = person2.getJSONObject("face").getString("color");
			eyebrowindex = person2.getJSONObject("eyebrow").getInt("id");
			eyeindex = person2.getJSONObject("eye").getInt("id");
			mouthindex = person2.getJSONObject("mouth").getInt("id");
			noseindex = person2.getJSONObject("nose").getInt("id");
			featureindex = person2.getJSONObject("feature").getInt("id");
			hatindex = person2.getJSONObject("hat").getInt("id");
			bgindex = person2.getJSONObject("background").getInt("id");
			likeindex = person2.getJSONObject("hobby").getInt("id");
			clothindex = person2.getJSONObject("cloth").getInt("id");
			qipaoindex = person2.getJSONObject("bdBubble").getInt("id");
			glassindex = person2.getJSONObject("glass").getInt("id");
			expindex = person2.getJSONObject("express").getInt("id");
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_HAIR] = hairindex;
			mBasicDataApplication.itemIndexsColor2[gMode][1][mBasicDataApplication.INDEX_HAIRCOLOR] = haircolor;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_FACE] = faceindex;
			mBasicDataApplication.itemIndexsColor2[gMode][1][mBasicDataApplication.INDEX_SKINCOLOR] = facecolor;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_EYEBROWS] = eyebrowindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_EYE] = eyeindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_MOUTH] = mouthindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_NOSE] = noseindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_FEATURE] = featureindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_GLASS] = glassindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_CLOTHES] = clothindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_HAT] = hatindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_LIKE] = likeindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_BACKGROUND] = bgindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_EXP] = expindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_QIPAO] = qipaoindex;
			mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_BIANSHEN] = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//map the element ids of a person to their positions in the grid lists
	int[] getIndexPos2(JSONObject person){
		// Returns an array of LAST_INDEX + 1 slots, where each part slot holds the grid position
		// of the person's element, found through the application's id-to-position maps; colors are
		// looked up by their string. Hair and clothes use the man maps when the sexual id is 1 and
		// the female maps when it is 0; any other value leaves them at 0. Every slot is written
		// only after all reads, so on a JSONException the whole array stays 0. The BIANSHEN slot
		// is never set.
		int[] ret = new int[mBasicDataApplication.LAST_INDEX + 1];
		try {
			int sexualindex = person.getJSONObject("sexual").getInt("id");
			int hairindex = person.getJSONObject("hair").getInt("id");
			String haircolor = person.getJSONObject("hair").getString("color");
			int faceindex = person.getJSONObject("face").getInt("id");
			String facecolor = person.getJSONObject("face").getString("color");
			int mouthindex = person.getJSONObject("mouth").getInt("id");
			int eyeindex = person.getJSONObject("eye").getInt("id");
			int eyebrowindex = person.getJSONObject("eyebrow").getInt("id");
			int hatindex = person.getJSONObject("hat").getInt("id");
			int bgindex = person.getJSONObject("background").getInt("id");
			int likeindex = person.getJSONObject("hobby").getInt("id");
			int clothindex = person.getJSONObject("cloth").getInt("id");
			int qipaoindex = person.getJSONObject("bdBubble").getInt("id");
			int featureindex = person.getJSONObject("feature").getInt("id");
			int glassindex = person.getJSONObject("glass").getInt("id");
			int expindex = person.getJSONObject("express").getInt("id");
			int noseindex = person.getJSONObject("nose").getInt("id");
			int hairpos = 0;
			int haircolorpos = mBasicDataApplication.get_HAIRCOLOR_PIC_SHOW_POS().get(haircolor);
			int facepos = mBasicDataApplication.get_FACE_PIC_INDEX_POS().get(faceindex);
			int facecolorpos = mBasicDataApplication.get_SKINCOLOR_PIC_SHOW_POS().get(facecolor);
			int mouthpos = mBasicDataApplication.get_MOUTH_PIC_INDEX_POS().get(mouthindex);
			int eyepos = mBasicDataApplication.get_EYE_PIC_INDEX_POS().get(eyeindex);
			int eyebrowpos = mBasicDataApplication.get_EYEBROWS_PIC_INDEX_POS().get(eyebrowindex);
			int hatpos = mBasicDataApplication.get_HAT_PIC_INDEX_POS().get(hatindex);
			int bgpos = mBasicDataApplication.get_BG_PIC_INDEX_POS().get(bgindex);
			int likepos = mBasicDataApplication.get_LIKE_PIC_INDEX_POS().get(likeindex);
			int clothpos = 0;
			int qipaopos = mBasicDataApplication.get_QIPAO_PIC_INDEX2_POS().get(qipaoindex);
			int featurepos = mBasicDataApplication.get_FEATURE_PIC_INDEX_POS().get(featureindex);
			int glasspos = mBasicDataApplication.get_GLASS_PIC_INDEX_POS().get(glassindex);
			int exppos = mBasicDataApplication.get_EXP_PIC_INDEX_POS().get(expindex);
			int nosepos = mBasicDataApplication.get_NOSE_PIC_INDEX_POS().get(noseindex);
			if(sexualindex == 1){
				hairpos = mBasicDataApplication.get_HAIR_MAN_PIC_INDEX_POS().get(hairindex);
				clothpos = mBasicDataApplication.get_CLOTHES_MAN_PIC_INDEX_POS().get(clothindex);
			}
			if(sexualindex == 0){
				hairpos = mBasicDataApplication.get_HAIR_FEMALE_PIC_INDEX_POS().get(hairindex);
				clothpos = mBasicDataApplication.get_CLOTHES_FEMALE_PIC_INDEX_POS().get(clothindex);
			}
			ret[mBasicDataApplication.INDEX_HAIR] = hairpos;
			ret[mBasicDataApplication.INDEX_HAIRCOLOR] = haircolorpos;
			ret[mBasicDataApplication.INDEX_FACE] = facepos;
			ret[mBasicDataApplication.INDEX_SKINCOLOR] = facecolorpos;
			ret[mBasicDataApplication.INDEX_EYEBROWS] = eyebrowpos;
			ret[mBasicDataApplication.INDEX_EYE] = eyepos;
			ret[mBasicDataApplication.INDEX_MOUTH] = mouthpos;
			ret[mBasicDataApplication.INDEX_NOSE] = nosepos;
			ret[mBasicDataApplication.INDEX_FEATURE] = featurepos;
			ret[mBasicDataApplication.INDEX_GLASS] = glasspos;
			ret[mBasicDataApplication.INDEX_CLOTHES] = clothpos;
			ret[mBasicDataApplication.INDEX_HAT] = hatpos;
			ret[mBasicDataApplication.INDEX_LIKE] = likepos;
			ret[mBasicDataApplication.INDEX_BACKGROUND] = bgpos;
			ret[mBasicDataApplication.INDEX_EXP] = exppos;
			ret[mBasicDataApplication.INDEX_QIPAO] = qipaopos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Sizes the show, background and tutorial areas from the dp values set in InitDevice, wires
	 * each button to onClick, and starts the page load. The WebView exposes this activity to page
	 * scripts as headEdit2, and a JavaScriptObject holding mHandler as myjsobj. When the page
	 * finishes loading, MSG_START_INIT_HEADEDIT is posted so both persons get drawn. If setup
	 * throws, MSG_START_INIT_WEBVIEW_ERR retries once after BasicData.mLoadingTimeRetry.
	 */
	@SuppressLint("JavascriptInterface")
	public void InitUI(){
        //layout
        relativelayoutBg = (RelativeLayout)findViewById(R.id.relativelayout_bg);
        relativelayoutOp = (RelativeLayout)findViewById(R.id.relativelayout_op);
        relativelayoutWebview = (RelativeLayout)findViewById(R.id.relativelayout_webview);
        relativelayoutLoading = (RelativeLayout)findViewById(R.id.relativelayout_myoface_loading);
        relativelayoutET = (RelativeLayout)findViewById(R.id.relativelayout_edittext);
        relativelayoutET.setOnClickListener(this);
        RelativeLayout.LayoutParams paramBg = (RelativeLayout.LayoutParams)relativelayoutBg.getLayoutParams();
        paramBg.height = dip2px(this, heightdp_show);
        paramBg.width = ViewGroup.LayoutParams.FILL_PARENT;
        relativelayoutBg.setLayoutParams(paramBg);
        RelativeLayout.LayoutParams paramOp = (RelativeLayout.LayoutParams)relativelayoutOp.getLayoutParams();
        paramOp.height = dip2px(this, heightdp_op);
        paramOp.width = ViewGroup.LayoutParams.FILL_PARENT;
        relativelayoutOp.setLayoutParams(paramOp);
        RelativeLayout.LayoutParams param_webview = (RelativeLayout.LayoutParams)relativelayoutWebview.getLayoutParams();
        param_webview.height = dip2px(this, heightdp_show);
        param_webview.width = ViewGroup.LayoutParams.FILL_PARENT;
        relativelayoutWebview.setLayoutParams(param_webview);
        RelativeLayout relativelayoutDoubleUserLearn2 = (RelativeLayout)
        		findViewById(R.id.relativelayout_double_userlearn2);
        RelativeLayout.LayoutParams paramDoubleUserLearn = (RelativeLayout.LayoutParams)
        		relativelayoutDoubleUserLearn2.getLayoutParams();
        // The tutorial panel spans the grid area plus 50 dp.
        paramDoubleUserLearn.height = dip2px(this, heightdp_op + 50);
        
        paramDoubleUserLearn.width = ViewGroup.LayoutParams.FILL_PARENT;
        relativelayoutDoubleUserLearn2.setLayoutParams(paramDoubleUserLearn);
        //op
        btnSave = (Button)findViewById(R.id.btnSave);
		btnBackIndex = (Button)findViewById(R.id.btnBackIndex);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnSettings = (Button)findViewById(R.id.btnSettings);
		btnSave.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBackIndex.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		
		btnSendQipao = (Button)findViewById(R.id.btn_qipao);
		btnSendQipao.setOnClickListener(this);
		mEditTextQipao = (EditText)findViewById(R.id.et_qipao);
		
		mViewSettings = findViewById(R.id.relativelayout_settings);
		mViewSettings.setOnClickListener(this);
		// The settings panel starts hidden; btnSettings shows it, and a tap on the panel itself or
		// on its close button hides it.
		mViewSettings.setVisibility(View.INVISIBLE);
		
		
		mButtonSettingsHY = (Button)findViewById(R.id.button_settings_huanyuan);
		mButtonSettingsHY.setOnClickListener(this);
		mButtonSettingsSoundS = (Button)findViewById(R.id.button_settings_soundswitch);
		mButtonSettingsSoundS.setOnClickListener(this);
		// The sound switch icon reflects the global BasicData.isSoundOn, which onClick toggles and
		// saves.
		if(BasicData.isSoundOn){
			mButtonSettingsSoundS.setBackgroundResource(R.drawable.bt_settings_soundswitch_on);
		}else{
			mButtonSettingsSoundS.setBackgroundResource(R.drawable.bt_settings_soundswitch_off);
		}
		mButtonSettingsCancel = (Button)findViewById(R.id.button_settings_close);
		mButtonSettingsCancel.setOnClickListener(this);
		mButtonSettingsUserlearn = (Button)findViewById(R.id.button_settings_userlearn);
		mButtonSettingsUserlearn.setOnClickListener(this);
		
		imageviewLoading = (ImageView)findViewById(R.id.imageview_myoface_loading);
        // Mode 1 uses the girl loading picture; the other modes keep the boy picture.
        imageviewLoading.setBackgroundResource(R.drawable.pic_loading_boy);
        if(gMode == 1){
        	imageviewLoading.setBackgroundResource(R.drawable.pic_loading_girl);
        }
        
		try{
			mWebview = (WebView)findViewById(R.id.webview);
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.setHorizontalScrollBarEnabled(false);
			mWebview.setVerticalScrollBarEnabled(false);
			mWebview.setWebChromeClient(new WebChromeClient());

			mWebview.setWebViewClient(new WebViewClient(){

                @Override 
                public void onPageStarted(WebView view, String url, Bitmap favicon) { 
                	super.onPageStarted(view, url, favicon);
                 }
                @Override 
                public void onPageFinished(WebView view, String url) { 
                    super.onPageFinished(view, url); 
					// Drawing both persons is triggered from here so that the javascript: call
					// runs against the fully loaded page.
					Message msg_init = mHandler.obtainMessage();
					msg_init.what = MSG_START_INIT_HEADEDIT;
					mHandler.sendMessage(msg_init);
                } 
			});
			mWebview.addJavascriptInterface(this, "headEdit2");
			mWebview.addJavascriptInterface(new JavaScriptObject(this,mHandler), "myjsobj"); 
			// Every later javascript: call in this class runs inside this asset page.
			mWebview.loadUrl("file:///android_asset/headEdit2.html");
			mWebview.reload();
		}catch (Exception e) {
			e.printStackTrace();
			Message msg_init = mHandler.obtainMessage();
			msg_init.what = MSG_START_INIT_WEBVIEW_ERR;
			mHandler.sendMessageDelayed(msg_init,BasicData.mLoadingTimeRetry);
		}
	}
	
	/**
	 * Fetches the application object, then fills the Show and Index lists for the current mode
	 * with 17 entries each, in INDEX_* order. Mode 0 gives person B separate lists with female
	 * hair and clothes; modes 1 and 2 point B's lists at A's. InitElement then resets both persons
	 * to the mode defaults, and in edit mode the saved persons overwrite those defaults, so the
	 * reset has to come first.
	 */
	public void InitData(){
		mBasicDataApplication = (BasicDataApplication)getApplication();
		listAllTypeElemIndex.clear();
		listAllTypeElemShow.clear();
		if(gMode == 0){
			gPosition = 0;
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAIR_MAN_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.FACE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EYE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.MOUTH_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.NOSE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.FEATURE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.GLASS_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.CLOTHES_MAN_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAT_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.LIKE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.BG_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EXP_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.QIPAO_PIC_SHOW2));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAIR_MAN_PIC_INDEX));
			// Color tabs reuse the Show array as their Index list; clicks and highlights on those
			// tabs go through the *_PIC_SHOW_VALUE strings instead.
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.FACE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EYE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.MOUTH_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.NOSE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.FEATURE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.GLASS_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.CLOTHES_MAN_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAT_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.LIKE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.BG_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EXP_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.QIPAO_PIC_INDEX2));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_INDEX));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.HAIR_FEMALE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.FACE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.EYE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.MOUTH_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.NOSE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.FEATURE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.GLASS_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.CLOTHES_FEMALE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.HAT_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.LIKE_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.BG_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.EXP_PIC_SHOW));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.QIPAO_PIC_SHOW2));
			listAllTypeElemShow2.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_SHOW));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.HAIR_FEMALE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.FACE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.EYE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.MOUTH_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.NOSE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.FEATURE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.GLASS_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.CLOTHES_FEMALE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.HAT_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.LIKE_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.BG_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.EXP_PIC_INDEX));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.QIPAO_PIC_INDEX2));
			listAllTypeElemIndex2.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_INDEX));
		}else if(gMode == 1){
			gPosition = 0;
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAIR_FEMALE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.FACE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EYE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.MOUTH_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.NOSE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.FEATURE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.GLASS_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.CLOTHES_FEMALE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAT_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.LIKE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.BG_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EXP_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.QIPAO_PIC_SHOW2));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAIR_FEMALE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.FACE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EYE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.MOUTH_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.NOSE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.FEATURE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.GLASS_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.CLOTHES_FEMALE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAT_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.LIKE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.BG_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EXP_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.QIPAO_PIC_INDEX2));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_INDEX));
			// Both persons now share one list object per tab, so the same choices appear in both
			// grid sets.
			listAllTypeElemShow2 = listAllTypeElemShow;
			listAllTypeElemIndex2 = listAllTypeElemIndex;
		}else if(gMode == 2){
			gPosition = 0;
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAIR_MAN_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.FACE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EYE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.MOUTH_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.NOSE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.FEATURE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.GLASS_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.CLOTHES_MAN_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.HAT_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.LIKE_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.BG_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.EXP_PIC_SHOW));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.QIPAO_PIC_SHOW2));
			listAllTypeElemShow.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAIR_MAN_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAIRCOLOR_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.FACE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.SKINCOLOR_PIC_SHOW));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EYEBROWS_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EYE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.MOUTH_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.NOSE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.FEATURE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.GLASS_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.CLOTHES_MAN_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.HAT_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.LIKE_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.BG_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.EXP_PIC_INDEX));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.QIPAO_PIC_INDEX2));
			listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.BIANSHEN_PIC_INDEX));
			listAllTypeElemShow2 = listAllTypeElemShow;
			listAllTypeElemIndex2 = listAllTypeElemIndex;
		}
		InitElement();//初始化元素
		if(mEditMode==1){//编辑模式，根据得到的人物type来设置itemindex
			try {
		        JSONObject person1 = new JSONObject(sEditModePersonStr1);
		        JSONObject person2 = new JSONObject(sEditModePersonStr2);
		        setIndexNumAndColorByPerson2(person1,person2);
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
		gCurTypeIndex = 0;//最开始设置为0
	}
	
	/**
	 * Builds two three-column grids per tab, one for each person, each with its own adapter and
	 * click listener. It collects them into the two page adapters, then sets up the tab strip, the
	 * cursor bar and the ViewPager. The ViewPager starts with person A's pages, and setPosition
	 * swaps in person B's. Tabs and pages stay in step both ways: selecting a page restyles the
	 * tab icons and moves gCurTypeIndex, and tapping a tab sets the page.
	 */
	public void InitOp(Bundle savedInstanceState){
		for(int i=0;i<listAllTypeElemShow.size();i++)
		{
			GridView mGridView = new GridView(this);
		    mGridView.setNumColumns(3);
		    mGridView.setHorizontalSpacing(1);
		    mGridView.setVerticalSpacing(1);
		    mGridView.setColumnWidth(0);
		    mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		    // The adapter records its person slot and tab; getView uses the tab to choose its
		    // highlight rule.
		    GridViewSimpleAdapter mySimpleAdapter = new GridViewSimpleAdapter(this,listAllTypeElemShow.get(i));
		    mySimpleAdapter.setPosition(0);
		    mySimpleAdapter.setTypeIndex(i);
		    mGridView.setAdapter(mySimpleAdapter);
		    mGridView.setSelector(R.drawable.grid_view_item_selector_xml);
		    mGridView.setOnItemClickListener(new OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
					// Handles a cell in a person A grid. The tab comes from gCurTypeIndex, not
					// from the loop variable, and the position is checked against that tab's Show
					// list before any array is indexed.
					if(position >= 0 && position < listAllTypeElemShow.get(gCurTypeIndex).size()){
			        	int indexnum=0;
			        	// Transform tab: the chosen cell maps, through BIANSHEN_PIC_INDEX_MAP, to
			        	// a clothes, background, hobby and hat set. The previous transform id is
			        	// read from the gPosition slot, while the four parts are written to person
			        	// A (slot 0).
			        	if(gCurTypeIndex == mBasicDataApplication.INDEX_BIANSHEN){//变身
			    			int pre_indexnum = mBasicDataApplication.itemIndexsNum2[gMode][gPosition][gCurTypeIndex];
			    			int now_indexnum = mBasicDataApplication.BIANSHEN_PIC_INDEX[position];
				        	mBasicDataApplication.itemIndexsNum2[gMode][gPosition][gCurTypeIndex] = now_indexnum;
				        	if(now_indexnum != 0){
				        		// Originals are saved only when switching from no transform (0) to
				        		// a transform, so moving between transforms keeps the first saved
				        		// look, and picking 0 again restores it. Example: clothes 7 with
				        		// transform 0; choose a transform that maps clothes to 30, and TMP
				        		// saves 7; choose another, and TMP still holds 7; choose 0, and
				        		// clothes return to 7.
				        		if(pre_indexnum == 0){//store original status
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][0]
				        					= mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_CLOTHES];
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][1]
				        					= mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_BACKGROUND];
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][2]
				        					= mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_LIKE];
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][3]
				        					= mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_HAT];
				        		}
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_CLOTHES]
			        					= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][0];
			        			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_BACKGROUND]
			        					= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][1];
			        			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_LIKE]
			        					= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][2];
			        			mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_HAT]
			        					= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][3]; 
				        	}else if(now_indexnum == 0 && pre_indexnum != 0){//recover original status
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_CLOTHES]
				        				= mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][0];
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_BACKGROUND]
				        				= mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][1];
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_LIKE]
				        				= mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][2];
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_HAT]
				        				= mBasicDataApplication.BIANSHEN_INDEX_TMP2[0][3]; 
				        	}
			    			// After the swap, each of the four parts is sent to the page again by
			    			// converting its id to a grid position; an id missing from its
			    			// position map is not sent. A getSexual result of 0 selects the man
			    			// clothes map, and 1 the female map.
			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_CLOTHES];
			    			int sex = getSexual(gMode,0);//sex
			    			int pos = 0;
			    			if(sex==0){
			    				if(mBasicDataApplication.get_CLOTHES_MAN_PIC_INDEX_POS().containsKey(indexnum)){
			    					pos = mBasicDataApplication.get_CLOTHES_MAN_PIC_INDEX_POS().get(indexnum);
			    					String sJSFunParam = getJSFunParam(0,
									  mBasicDataApplication.INDEX_CLOTHES,pos);
									String sUrl = "javascript:" + sJSFunParam;
									mWebview.loadUrl(sUrl);
			    				}
			    			}else if(sex==1){
			    				if(mBasicDataApplication.get_CLOTHES_FEMALE_PIC_INDEX_POS().containsKey(indexnum)){
			    					pos = mBasicDataApplication.get_CLOTHES_FEMALE_PIC_INDEX_POS().get(indexnum);
			    					String sJSFunParam = getJSFunParam(0,
									  mBasicDataApplication.INDEX_CLOTHES,pos);
									String sUrl = "javascript:" + sJSFunParam;
									mWebview.loadUrl(sUrl);
			    				}
			    			}

			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_BACKGROUND];
			    			if(mBasicDataApplication.get_BG_PIC_INDEX_POS().containsKey(indexnum)){
				    			pos = mBasicDataApplication.get_BG_PIC_INDEX_POS().get(indexnum);
				    			String sJSFunParam = getJSFunParam(0,
								  mBasicDataApplication.INDEX_BACKGROUND,pos);
								String sUrl = "javascript:" + sJSFunParam;
								mWebview.loadUrl(sUrl);
							}
			    			
			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_LIKE];
			    			if(mBasicDataApplication.get_LIKE_PIC_INDEX_POS().containsKey(indexnum)){
				    			pos = mBasicDataApplication.get_LIKE_PIC_INDEX_POS().get(indexnum);
				    			String sJSFunParam = getJSFunParam(0,
								  mBasicDataApplication.INDEX_LIKE,pos);
								String sUrl = "javascript:" + sJSFunParam;
								mWebview.loadUrl(sUrl);
			    			}
			    			
			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_HAT];
			    			if(mBasicDataApplication.get_HAT_PIC_INDEX_POS().containsKey(indexnum)){
				    			pos = mBasicDataApplication.get_HAT_PIC_INDEX_POS().get(indexnum);
				    			String sJSFunParam = getJSFunParam(0,
								  mBasicDataApplication.INDEX_HAT,pos);
								String sUrl = "javascript:" + sJSFunParam;
								mWebview.loadUrl(sUrl);
			    			}	
							listGridViewAdapters.get(gCurTypeIndex).notifyDataSetChanged();
			    		}else{//普通元素索引
				        	// On color tabs, the "select" cell opens the color picker and returns
				        	// before any state or page change; other cells store the swatch's
				        	// color string. On all other tabs the cell's element id is stored for
				        	// person A.
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR){//头发
					        	if(mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE[position].equals("select")){
					        		ShowColorPickerDialog2();
					        		return;
					        	}else{
					        		mBasicDataApplication.itemIndexsColor2[gMode][0][gCurTypeIndex]
					        				= mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE[position];
					        	}
				        	}else if(gCurTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
				        		if(mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE[position].equals("select")){
					        		ShowColorPickerDialog2();
					        		return;
					        	}else{
					        		mBasicDataApplication.itemIndexsColor2[gMode][0][gCurTypeIndex]
				        					= mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE[position];
					        	}
				        	}else{
					        	mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex]
					        			= listAllTypeElemIndex.get(gCurTypeIndex).get(position);
				        	}
				        	// The background is shared: the same id is written to both persons.
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_BACKGROUND){//背景
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex]
				        				= listAllTypeElemIndex.get(gCurTypeIndex).get(position);
				        		mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex]
				        				= listAllTypeElemIndex.get(gCurTypeIndex).get(position);
				        	}
				        	// Custom bubble (-1): person A already holds -1 from the step above,
				        	// and person B's bubble becomes -1 only when strEditQipao2 is not the
				        	// initial empty string; otherwise it becomes 0. A preset bubble id is
				        	// applied to both persons.
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_QIPAO){//汽泡
				        		indexnum = listAllTypeElemIndex.get(gCurTypeIndex).get(position);
				        		if(indexnum == -1){//自定义
				        			if(strEditQipao2 == ""){//另一人汽泡文本为空
				        				mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex] = 0;
				        			}else{
				        				mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex] = -1;
				        			}
				        		}
				        		if(indexnum != -1){
				        			mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex] = indexnum;
				        			mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex] = indexnum;
				        		}
				        	}
				        	listGridViewAdapters.get(gCurTypeIndex).notifyDataSetChanged();//Notify the GridView to update data
				        	// Changing eyes, eyebrows, mouth or nose resets that person's
				        	// expression to 0 and sends the expression at the position mapped for
				        	// id 0, when that map contains it.
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_EYE 
				        		|| gCurTypeIndex == mBasicDataApplication.INDEX_EYEBROWS
				        	  	|| gCurTypeIndex == mBasicDataApplication.INDEX_MOUTH
				        	  	|| gCurTypeIndex == mBasicDataApplication.INDEX_NOSE){
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][mBasicDataApplication.INDEX_EXP] = 0;//表情默认为0
				        		if(mBasicDataApplication.get_EXP_PIC_INDEX_POS().containsKey(0)){
					        		int pos = mBasicDataApplication.get_EXP_PIC_INDEX_POS().get(0);
						        	String sExpJSFunParam = getJSFunParam(0, 
						        			mBasicDataApplication.INDEX_EXP,pos);
							        String sExpUrl = "javascript:" + sExpJSFunParam;
							        mWebview.loadUrl(sExpUrl);
				        		}
				        	}
				        	// The custom bubble shows the text box with an empty field and raises
				        	// the keyboard; any other bubble hides both.
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_QIPAO){//汽泡
				        		if(listAllTypeElemIndex.get(gCurTypeIndex).get(position)==-1){//自定义
				        			relativelayoutET.setVisibility(View.VISIBLE);
				        			mEditTextQipao.setFocusable(true);
				        			mEditTextQipao.setFocusableInTouchMode(true);
				        			mEditTextQipao.requestFocus();
				        			mEditTextQipao.setText("");
					        		InputMethodManager inputManager = (InputMethodManager)
					        				mEditTextQipao.getContext().
                        					getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mEditTextQipao, 0); 
					        	}else{
					        		relativelayoutET.setVisibility(View.INVISIBLE);
					        		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
					        			        .hideSoftInputFromWindow(EditorActivity2.this
					        			        .getCurrentFocus().getWindowToken(),
					        			        InputMethodManager.HIDE_NOT_ALWAYS);
					        	}
				        	}
				        	
				        	// The page call is built from the cell position; getJSFunParam
				        	// converts it to the element id or to a color string.
				        	String sJSFunParam = getJSFunParam(0, gCurTypeIndex,position);
							String sUrl = "javascript:" + sJSFunParam;
					        mWebview.loadUrl(sUrl);
					        Log.e(LOG_TAG,"url:"+sUrl);
					        //自定义汽泡时还需恢复已编辑的文本
					        if(gCurTypeIndex == mBasicDataApplication.INDEX_QIPAO
				        		&& listAllTypeElemIndex.get(gCurTypeIndex).get(position) == -1){
					        	String sEditUrl = "javascript:bubbleEditA('"+strEditQipao+"')";
						        mWebview.loadUrl(sEditUrl);
						        Log.e(LOG_TAG,"url:"+sEditUrl);
						        if(strEditQipao2 != ""){//如果B有编辑就先加载
						        	sJSFunParam = getJSFunParam(1, gCurTypeIndex,position);
						        	sUrl = "javascript:" + sJSFunParam;
							        mWebview.loadUrl(sUrl);
							        Log.e(LOG_TAG,"url:"+sUrl);
							        sEditUrl = "javascript:bubbleEditB('"+strEditQipao2+"')";
							        mWebview.loadUrl(sEditUrl);
							        Log.e(LOG_TAG,"url:"+sEditUrl);
						        }
					        }
			        	}
		        }
		    }
		});
	    mGridView.setVerticalScrollBarEnabled(true);//显示滚动条
	    mGridView.setBackgroundResource(R.color.gridview_background_blue);
	    listGridViews.add(mGridView);
	    listGridViewAdapters.add(mySimpleAdapter);
		
		    GridView mGridView2 = new GridView(this);
		    mGridView2.setNumColumns(3);
		    mGridView2.setHorizontalSpacing(1);
		    mGridView2.setVerticalSpacing(1);
		    mGridView2.setColumnWidth(0);
		    mGridView2.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		    GridViewSimpleAdapter mySimpleAdapter2 = new GridViewSimpleAdapter(this,listAllTypeElemShow2.get(i));
		    mySimpleAdapter2.setPosition(1);
		    mySimpleAdapter2.setTypeIndex(i);
		    mGridView2.setAdapter(mySimpleAdapter2);
		    mGridView2.setSelector(R.drawable.grid_view_item_selector_xml);
		    mGridView2.setOnItemClickListener(new OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
		        	// Mirror of the person A handler for person B (slot 1). It writes slot 1,
		        	// reads listAllTypeElemIndex2, stores transform originals in
		        	// BIANSHEN_INDEX_TMP2[1], and sends page calls for position 1. Here the
		        	// previous transform id is read from slot 1 directly.
		        	if(position >= 0 && position < listAllTypeElemShow2.get(gCurTypeIndex).size()){
			        	int indexnum=0;
			        	if(gCurTypeIndex == mBasicDataApplication.INDEX_BIANSHEN){//变身
			        		int pre_indexnum = mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex];
			    			int now_indexnum =  mBasicDataApplication.BIANSHEN_PIC_INDEX[position];
				        	mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex] = now_indexnum;
				        	if(now_indexnum != 0){
				        		if(pre_indexnum == 0){//第一次切换变身的时候，才存原始值
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][0] 
				        					= mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_CLOTHES];
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][1] 
				        					= mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_BACKGROUND];
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][2] 
				        					= mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_LIKE];
				        			mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][3] 
				        					= mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_HAT];
				        		}
				        		mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_CLOTHES] 
					        			= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][0];
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_BACKGROUND] 
					        			= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][1];
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_LIKE] 
					        			= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][2];
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_HAT] 
					        			= mBasicDataApplication.BIANSHEN_PIC_INDEX_MAP[position][3];
				        	}else if(now_indexnum == 0 && pre_indexnum != 0){
				        		mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_CLOTHES] 
					        			= mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][0];
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_BACKGROUND] 
					        			= mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][1];
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_LIKE] 
					        			= mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][2];
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_HAT] 
					        			= mBasicDataApplication.BIANSHEN_INDEX_TMP2[1][3];
				        	}
				        	
				        	indexnum = mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_CLOTHES];
			    			int sex = getSexual(gMode,1);
			    			int pos = 0;
			    			if(sex==0){
			    				if(mBasicDataApplication.get_CLOTHES_MAN_PIC_INDEX_POS().containsKey(indexnum)){
			    					pos = mBasicDataApplication.get_CLOTHES_MAN_PIC_INDEX_POS().get(indexnum);
			    					String sJSFunParam = getJSFunParam(1,
									  mBasicDataApplication.INDEX_CLOTHES,pos);
									String sUrl = "javascript:" + sJSFunParam;
									mWebview.loadUrl(sUrl);
			    				}
			    			}else if(sex==1){
			    				if(mBasicDataApplication.get_CLOTHES_FEMALE_PIC_INDEX_POS().containsKey(indexnum)){
			    					pos = mBasicDataApplication.get_CLOTHES_FEMALE_PIC_INDEX_POS().get(indexnum);
			    					String sJSFunParam = getJSFunParam(1,
									  mBasicDataApplication.INDEX_CLOTHES,pos);
									String sUrl = "javascript:" + sJSFunParam;
									mWebview.loadUrl(sUrl);
			    				}
			    			}
			    			
			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_BACKGROUND];
			    			if(mBasicDataApplication.get_BG_PIC_INDEX_POS().containsKey(indexnum)){
				    			pos = mBasicDataApplication.get_BG_PIC_INDEX_POS().get(indexnum);
				    			String sJSFunParam = getJSFunParam(1,
								  mBasicDataApplication.INDEX_BACKGROUND,pos);
								String sUrl = "javascript:" + sJSFunParam;
								mWebview.loadUrl(sUrl);
							}
			    			
			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_LIKE];
			    			if(mBasicDataApplication.get_LIKE_PIC_INDEX_POS().containsKey(indexnum)){
				    			pos = mBasicDataApplication.get_LIKE_PIC_INDEX_POS().get(indexnum);
				    			String sJSFunParam = getJSFunParam(1,
								  mBasicDataApplication.INDEX_LIKE,pos);
								String sUrl = "javascript:" + sJSFunParam;
								mWebview.loadUrl(sUrl);
			    			}
			    			
			    			indexnum = mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_HAT];
			    			if(mBasicDataApplication.get_HAT_PIC_INDEX_POS().containsKey(indexnum)){
				    			pos = mBasicDataApplication.get_HAT_PIC_INDEX_POS().get(indexnum);
				    			String sJSFunParam = getJSFunParam(1,
								  mBasicDataApplication.INDEX_HAT,pos);
								String sUrl = "javascript:" + sJSFunParam;
								mWebview.loadUrl(sUrl);
			    			}
							listGridViewAdapters2.get(gCurTypeIndex).notifyDataSetChanged();
			    		}else{//普通元素
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR){//头发
					        	if(mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE[position].equals("select")){
					        		ShowColorPickerDialog2();
					        		return;
					        	}else{
					        		mBasicDataApplication.itemIndexsColor2[gMode][1][gCurTypeIndex]
					        				= mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE[position];
					        	}
				        	}else if(gCurTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
				        		if(mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE[position].equals("select")){
					        		ShowColorPickerDialog2();
					        		return;
					        	}else{
					        		mBasicDataApplication.itemIndexsColor2[gMode][1][gCurTypeIndex]
				        					= mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE[position];
					        	}
				        	}else{
					        	mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex]
					        			= listAllTypeElemIndex2.get(gCurTypeIndex).get(position);
				        	}
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_BACKGROUND){//背景
				        		mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex]
				        				= listAllTypeElemIndex2.get(gCurTypeIndex).get(position);
				        		mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex]
				        				= listAllTypeElemIndex2.get(gCurTypeIndex).get(position);
				        	}
				        	// Custom bubble for B: person A's bubble becomes -1 only when
				        	// strEditQipao is not the initial empty string; otherwise it becomes
				        	// 0.
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_QIPAO){
				        		indexnum = listAllTypeElemIndex2.get(gCurTypeIndex).get(position);
				        		if(indexnum == -1){
				        			if(strEditQipao==""){
				        				mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex] = 0;
				        			}else{
				        				mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex] = -1;
				        			}
				        		}
				        		if(indexnum != -1){
				        			mBasicDataApplication.itemIndexsNum2[gMode][0][gCurTypeIndex] = indexnum;
				        			mBasicDataApplication.itemIndexsNum2[gMode][1][gCurTypeIndex] = indexnum;
				        		}
				        	}
				        	listGridViewAdapters2.get(gCurTypeIndex).notifyDataSetChanged();//GridView更新
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_EYE 
				        		|| gCurTypeIndex == mBasicDataApplication.INDEX_EYEBROWS
				        	  	|| gCurTypeIndex == mBasicDataApplication.INDEX_MOUTH
				        	  	|| gCurTypeIndex == mBasicDataApplication.INDEX_NOSE){
				        		mBasicDataApplication.itemIndexsNum2[gMode][1][mBasicDataApplication.INDEX_EXP] = 0;//表情默认为0
				        		if(mBasicDataApplication.get_EXP_PIC_INDEX_POS().containsKey(0)){
					        		int pos = mBasicDataApplication.get_EXP_PIC_INDEX_POS().get(0);
						        	String sExpJSFunParam = getJSFunParam(1, 
						        			mBasicDataApplication.INDEX_EXP,pos);
							        String sExpUrl = "javascript:" + sExpJSFunParam;
							        mWebview.loadUrl(sExpUrl);
				        		}
				        	}
				        	if(gCurTypeIndex == mBasicDataApplication.INDEX_QIPAO){//汽泡
				        		if(listAllTypeElemIndex2.get(gCurTypeIndex).get(position)==-1){//自定义
				        			relativelayoutET.setVisibility(View.VISIBLE);
				        			mEditTextQipao.setFocusable(true);
				        			mEditTextQipao.setFocusableInTouchMode(true);
				        			mEditTextQipao.requestFocus();
				        			mEditTextQipao.setText("");
					        		InputMethodManager inputManager = (InputMethodManager)
					        				mEditTextQipao.getContext()
					        				.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mEditTextQipao, 0);  
					        	}else{
					        		relativelayoutET.setVisibility(View.INVISIBLE);
					        		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
					        			        .hideSoftInputFromWindow(EditorActivity2.this
					        			        .getCurrentFocus().getWindowToken(),
					        			        InputMethodManager.HIDE_NOT_ALWAYS);
					        	}
				        	}
				        	String sJSFunParam = getJSFunParam(1, gCurTypeIndex,position);
							String sUrl = "javascript:" + sJSFunParam;
							mWebview.loadUrl(sUrl);
							Log.e(LOG_TAG,"url:"+sUrl);
							// Replays B's text first, then A's custom bubble and text if A has
							// been edited.
							if(gCurTypeIndex == mBasicDataApplication.INDEX_QIPAO
						        		&& listAllTypeElemIndex2.get(gCurTypeIndex).get(position) == -1){
				        		//自定义汽泡时还需恢复已编辑的文本
					        	String sEditUrl = "javascript:bubbleEditB('"+strEditQipao2+"')";
						        mWebview.loadUrl(sEditUrl);
						        Log.e(LOG_TAG,"url:"+sEditUrl);
						        if(strEditQipao != ""){//如果A有编辑就先加载
						        	sJSFunParam = getJSFunParam(0, gCurTypeIndex,position);
						        	sUrl = "javascript:" + sJSFunParam;
							        mWebview.loadUrl(sUrl);
							        Log.e(LOG_TAG,"url:"+sUrl);
							        sEditUrl = "javascript:bubbleEditA('"+strEditQipao+"')";
							        mWebview.loadUrl(sEditUrl);
							        Log.e(LOG_TAG,"url:"+sEditUrl);
						        }
					        }
			        	}
		        }
		    }
		});
		    mGridView2.setVerticalScrollBarEnabled(true);//显示滚动条
		    mGridView2.setBackgroundResource(R.color.gridview_background_blue);
		    listGridViews2.add(mGridView2);
		    listGridViewAdapters2.add(mySimpleAdapter2);
		}
		// TabHost needs setup() and then setup(manager) before it accepts intent-based tab
		// content. Each tab's content is the placeholder EmptyActivity, while the grids live in
		// the ViewPager.
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		mTabHost = (TabHost) findViewById(R.id.tabhost);        
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        mTabHost.setup();
        mTabHost.setup(manager);
        mTabWidget = mTabHost.getTabWidget();
        gCursorImage = (ImageView)findViewById(R.id.tab_cursor);
        // The cursor picture is scaled only horizontally, to gCursorWidth. Example: a
        // 100-pixel-wide picture on a 1080-pixel screen gets width 234 (1080 x 0.217 = 234.36,
        // truncated), a scale of 2.34. The source bitmap is recycled once the scaled copy exists.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);  
        int oldCursorWidth = bm.getWidth();
        int oldCursorHeight = bm.getHeight();
        gCursorWidth = (int)(widthPixels*0.217);//显示长度是屏幕的21.7%
        Matrix matrix = new Matrix();
        matrix.postScale(gCursorWidth* 1.0f / (oldCursorWidth* 1.0f), 1);// 长和宽放大缩小的比例  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, oldCursorWidth, oldCursorHeight, matrix, true);  
        gCursorImage.setImageBitmap(newbm);
        if(bm != null && !bm.isRecycled())
        {
          bm.recycle();
        }
        Intent intent = new Intent(this, EmptyActivity.class);
        // One indicator per entry in ALL_PART_TABPIC2, tagged with its index as a string so
        // onTabChanged can parse it back. Tab 0 starts with its pressed icon to match the first
        // page.
        for(int i=0;i<mBasicDataApplication.ALL_PART_TABPIC2.length;i++)
		{
			RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gCursorWidth, dip2px(this,40));
			tabIndicator.setLayoutParams(params);
			ImageView ivTab = (ImageView) tabIndicator.findViewById(R.id.iv_title);
			if(i==0){
				ivTab.setBackgroundResource(mBasicDataApplication.ALL_PART_TABPIC_DOWN2[i]);
			}else{
				ivTab.setBackgroundResource(mBasicDataApplication.ALL_PART_TABPIC2[i]);  
			}
			mTabHost.addTab(mTabHost.newTabSpec(""+i).setIndicator(tabIndicator).setContent(intent));
		}
        myPageAdapter.setViewList(listGridViews);
        myPageAdapter2.setViewList(listGridViews2);
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);  
        mViewPager.setAdapter(myPageAdapter);// 加载适配器
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// The previous tab, still held in gCurTypeIndex, is restored to its normal icon
            	// before gCurTypeIndex is updated, so this order must be kept. Leaving the bubble
            	// tab hides the text box and the keyboard.
            	int newTypeIndex = position;
            	if(newTypeIndex >= 0 && newTypeIndex < mBasicDataApplication.ALL_PART_TABPIC2.length){
            		animateToTab(newTypeIndex);
            		RelativeLayout tabIndicator_pre = (RelativeLayout) mTabWidget.getChildAt(gCurTypeIndex);
					ImageView ivTab_pre = (ImageView) tabIndicator_pre.findViewById(R.id.iv_title);
					ivTab_pre.setBackgroundResource(mBasicDataApplication.ALL_PART_TABPIC2[gCurTypeIndex]);
					RelativeLayout tabIndicator = (RelativeLayout) mTabWidget.getChildAt(newTypeIndex);
					ImageView ivTab = (ImageView) tabIndicator.findViewById(R.id.iv_title);
					ivTab.setBackgroundResource(
							mBasicDataApplication.ALL_PART_TABPIC_DOWN2[newTypeIndex]);
					gCurTypeIndex = newTypeIndex;
					if(gCurTypeIndex != mBasicDataApplication.INDEX_QIPAO 
							&& relativelayoutET.getVisibility() == View.VISIBLE){
						relativelayoutET.setVisibility(View.INVISIBLE);
		        		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
		        			        .hideSoftInputFromWindow(EditorActivity2.this
		        			        .getCurrentFocus().getWindowToken(),
		        			        InputMethodManager.HIDE_NOT_ALWAYS);
					}
            	}
            }
            //页面滑动时，下面的标题符也跟着移动
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // The cursor follows the swipe at x = gCursorWidth x (position + offset). Example:
                // width 234, position 2, offset 0.5 gives 468 + 117 = 585 pixels.
                Matrix matrix = new Matrix();
                matrix.setTranslate(gCursorWidth* position, 0);
                float translateX = gCursorWidth* positionOffset;
                matrix.postTranslate(translateX, 0);
                gCursorImage.setImageMatrix(matrix);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });   
        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	// Tab ids are the indices given to addTab, so parsing one yields the page number.
            	int newTypeIndex = Integer.valueOf(tabId);
            	if(newTypeIndex >= 0 && newTypeIndex < mBasicDataApplication.ALL_PART_TABPIC2.length){
            		mViewPager.setCurrentItem(newTypeIndex);
            	}
           }
        });
       
        // Each tab indicator gets a click listener that sets its page directly. The 17 listeners
        // need at least 17 tabs, since getChildAt returns null past the last child.
        mTabWidget.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mViewPager.setCurrentItem(0);  
            }  
       }); 
       mTabWidget.getChildAt(1).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(1);  
           }  
       });
       mTabWidget.getChildAt(2).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(2);  
           }  
       });
       mTabWidget.getChildAt(3).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(3);  
           }  
       });
       mTabWidget.getChildAt(4).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(4);  
           }  
       });
       mTabWidget.getChildAt(5).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(5);  
           }  
       });
       mTabWidget.getChildAt(6).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(6);  
           }  
       });
       mTabWidget.getChildAt(7).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(7);  
           }  
       });
       mTabWidget.getChildAt(8).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(8);  
           }  
       });
       mTabWidget.getChildAt(9).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(9);  
           }  
       });
       mTabWidget.getChildAt(10).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(10);  
           }  
       });
       mTabWidget.getChildAt(11).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mViewPager.setCurrentItem(11);  
           }  
      });
      mTabWidget.getChildAt(12).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
       	   mViewPager.setCurrentItem(12);  
          }  
      });
      mTabWidget.getChildAt(13).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
       	   mViewPager.setCurrentItem(13);  
          }  
     });
     mTabWidget.getChildAt(14).setOnClickListener(new OnClickListener() {
    	 @Override
    	 public void onClick(View v) {
    		 mViewPager.setCurrentItem(14);  
    	 }  
     });
     mTabWidget.getChildAt(15).setOnClickListener(new OnClickListener() {
    	 @Override
    	 public void onClick(View v) {
    		 mViewPager.setCurrentItem(15);  
    	 }  
     });
     mTabWidget.getChildAt(16).setOnClickListener(new OnClickListener() {
    	 @Override
    	 public void onClick(View v) {
    		 mViewPager.setCurrentItem(16);  
    	 }  
     });
	}
	
	/**
	 * Opens the color picker seeded with the current color of the active person and tab. The last
	 * 6 hex digits of the stored value are parsed and full alpha is added: "#336699" gives
	 * 0x336699 | 0xFF000000 = 0xFF336699. The stored string must therefore be at least 6
	 * characters long.
	 */
	void ShowColorPickerDialog2(){
		String pre_colorvalue = mBasicDataApplication.itemIndexsColor2[gMode][gPosition][gCurTypeIndex];
		int init_color = Integer.parseInt(pre_colorvalue.substring(pre_colorvalue.length() - 6),16) | 0xFF000000;
		ColorPickerDialog cpdialog = new ColorPickerDialog(this, init_color,new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				// Only the hair and skin tabs act on a pick. The hex string is cut to its last 6
				// digits and zero-padded, sent as '#rrggbb' to the tab's script function for
				// gPosition, and stored. Example: 0xFF336699 becomes "ff336699", then "336699",
				// then fn('#336699'). The adapter is then notified, which highlights the "select"
				// cell for a color that is not a preset.
				if(gCurTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR 
						 || gCurTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
					Log.e(LOG_TAG,"color:" + color +"|hex:"+Integer.toHexString(color));
					 String colorvalue = Integer.toHexString(color);
					 colorvalue = colorvalue.substring(colorvalue.length() - 6); 
					 if(colorvalue.length() > 6){
						 colorvalue = colorvalue.substring(colorvalue.length() -6);
					 }
					 for(;colorvalue.length() < 6;) { //最多也就8位
						   colorvalue = "0" + colorvalue;  
				     } 
					 String sJsFun = getJsFun(gPosition,gCurTypeIndex);
					 String sUrl = "javascript:" + sJsFun + "('#"+colorvalue+"')";
					 mWebview.loadUrl(sUrl);
					 Log.e(LOG_TAG,"sUrl:"+sUrl);
					 mBasicDataApplication.itemIndexsColor2[gMode][gPosition][gCurTypeIndex] = "#" + colorvalue;
					 if(gPosition == 0){
						 listGridViewAdapters.get(gCurTypeIndex).setTypeIndex(gCurTypeIndex);
					     listGridViewAdapters.get(gCurTypeIndex).notifyDataSetChanged(); 
					 }else{
						 listGridViewAdapters2.get(gCurTypeIndex).setTypeIndex(gCurTypeIndex);
					     listGridViewAdapters2.get(gCurTypeIndex).notifyDataSetChanged(); 
					 }
				}
			}
	    });
		cpdialog.show();
	}
	
	 /**
	  * Created on the main thread, so every message runs there; it takes work posted from page
	  * callbacks, delayed clicks and the JavaScriptObject. MSG_START_INIT_HEADEDIT draws both
	  * persons and schedules the loading cover to close. MSG_SAVE_IMAGE and MSG_SHARE run 100 ms
	  * after the clicks that clear the halo. MSG_EDIT_RECORD2 stores both persons.
	  */
	 Handler mHandler = new Handler() {
	 	@Override
	    public void handleMessage(Message msg) {
	       	switch(msg.what) {
	       	   case MSG_NET_CONNECTED_FALSE:
	       		   ShowToast(getResources().getString(R.string.msg_net_connected_false));
	       		   break;
	       	   case MSG_SDCARD_FALSE:
	       		   ShowToast(getResources().getString(R.string.msg_sdcard_false));
	       		   break;
	       	   case MSG_WX_INSTALLED_FALSE:
	       		   ShowToast(getResources().getString(R.string.msg_wx_installed_false));
	       		   break;
		       case MSG_START_SHOW_SAVING:
		    	   mViewSaving.setVisibility(View.VISIBLE);
		    	   break;
		       case MSG_STOP_SHOW_SAVING:
		    	   mViewSaving.setVisibility(View.INVISIBLE);
		    	   break;
		        case MSG_STOP_SHOW_LOADING:
		        	relativelayoutLoading.setVisibility(View.GONE);
		        	break;
		        case MSG_START_INIT_HEADEDIT:
		        	// Both JSONObjects are concatenated through toString, so the page receives two
		        	// object literals; a null result from getParamV2 would appear as the text
		        	// null.
		        	String url_init= "javascript:initTwoPerson("+
		        						    getParamV2(0) + "," + getParamV2(1) +
		        						 ")";
	                Log.e(LOG_TAG,"url_init:"+url_init);
	                mWebview.loadUrl(url_init);
	                // The loading cover stays up for BasicData.mLoadingTimeDouble after the draw
	                // call.
	                Message msg_close = mHandler.obtainMessage();
	                msg_close.what = MSG_STOP_SHOW_LOADING;
	                mHandler.sendMessageDelayed(msg_close,BasicData.mLoadingTimeDouble);
	                break;
		        case MSG_START_INIT_WEBVIEW_ERR:
		        	// Retry path: repeats the InitUI WebView setup once, this time with an empty
		        	// load-error callback. If it throws again, a long centered toast reports the
		        	// failure and no further retry is posted.
		        	try {
						mWebview = (WebView)findViewById(R.id.webview);
						mWebview.getSettings().setJavaScriptEnabled(true);//内部有对JS的支持
						mWebview.setHorizontalScrollBarEnabled(false);
						mWebview.setVerticalScrollBarEnabled(false);
						mWebview.setWebChromeClient(new WebChromeClient());
						mWebview.setWebViewClient(new WebViewClient(){
							@Override 
							public void onPageStarted(WebView view, String url, Bitmap favicon) { 
								super.onPageStarted(view, url, favicon);
							}
							@Override 
							public void onPageFinished(WebView view, String url) { 
								super.onPageFinished(view, url); 
								Message msg_init = mHandler.obtainMessage();
								msg_init.what = MSG_START_INIT_HEADEDIT;
								mHandler.sendMessage(msg_init);
							} 
							@Override
							public void onReceivedError(WebView view, int errorCode,
							        String description, String failingUrl) {
							}
						});
						mWebview.addJavascriptInterface(EditorActivity2.this, "headEdit2");
						mWebview.addJavascriptInterface(new JavaScriptObject(EditorActivity2.this,mHandler), "myjsobj");
						mWebview.loadUrl("file:///android_asset/headEdit2.html");
						mWebview.reload();
					}catch (Exception e) {
						e.printStackTrace();
						ShowToastForErrTips(getResources().getString(R.string.msg_open_fault));
					}
		        	break;
		        // These two swap the grid set between the persons. Nothing else in this class
		        // posts them; JavaScriptObject receives this handler.
		        case MSG_CHANGE_POSITION_0:
		        	setPosition(0);
		        	break;
		        case MSG_CHANGE_POSITION_1:
		        	setPosition(1);
		        	break;
		        case MSG_SAVE_IMAGE:
		        	// The sound plays only when the picture was written and sound is on.
		        	 if(savePicture() == 0 && BasicData.isSoundOn){
		    			   sp_save.play(music_save, 1, 1, 0, 0, 1);
		    		}
		        	break;
		        case MSG_SHARE:
		        	// Crops the centered square of the WebView's drawing cache, with x offset
		        	// (width - height) / 2 and side equal to the height. Example: 1080 x 960 gives
		        	// x 60 and a 960 square. A cache that is narrower than it is tall makes
		        	// createBitmap throw, which the catch absorbs. The bitmap is handed over
		        	// through BitmapStore, and the mode goes in the "from" extra.
		        	try{
		        		Intent shareIntent = new Intent(EditorActivity2.this, ShareHelperActivity.class);
						
						mWebview.setDrawingCacheEnabled(true);
						int bitWidth = mWebview.getDrawingCache().getWidth();
						int bitHeight = mWebview.getDrawingCache().getHeight();
						Bitmap webview_bitmap = Bitmap.createBitmap(mWebview.getDrawingCache(),
								                                    (bitWidth - bitHeight)/2,//要Crop下多余图片
								                                    0,bitHeight, bitHeight, null, false);
						mWebview.setDrawingCacheEnabled(false);
						if(webview_bitmap == null){
							Log.e(LOG_TAG,"webview_bitmap is null.");
						}
						BitmapStore.setBitmap(webview_bitmap);
						Bundle bundle = new Bundle();
						String strfrom = "dmode0";
		        		if(gMode == 0){strfrom="dmode0";}
		        		if(gMode == 1){strfrom="dmode1";}
		        		if(gMode == 2){strfrom="dmode2";}
		        		bundle.putString("from", strfrom);
		        		shareIntent.putExtras(bundle);
		        		startActivityForResult(shareIntent, 0);

		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	} finally{
		        		// Clearing isSharing here reopens the share button whether or not the
		        		// share started.
		        		isSharing = false;
		        	}
		            break;
		        // Stores both persons as a record whose id is 3, 4 or 5 for modes 0, 1 and 2,
		        // passed twice to addRecord2. A null person makes toString throw in the log call,
		        // and the catch absorbs it.
		        case MSG_EDIT_RECORD2:
		        	try {
		        		JSONObject person1 = getParamV2(0);
		        		JSONObject person2 = getParamV2(1);
						int recordid =3;
						if(gMode == 0){recordid=3;}
						else if(gMode == 1){recordid=4;}
						else if(gMode == 2){recordid=5;}
						Log.e(LOG_TAG,recordid+"|"+recordid + "|" + person1.toString() + "|" + person2.toString());
		    			mBasicDataApplication.getRecordHelper().addRecord2(recordid, recordid,
		    					person1, person2);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	break;
	       	}
	       	super.handleMessage(msg);
	    }
	 };
	
	 /**
	  * Switches the ViewPager to the other person's grids and keeps the current tab; a request for
	  * the person already shown does nothing. Setting the adapter again rebuilds the pages, so the
	  * highlights are drawn for the new gPosition.
	  */
	 private void setPosition(int position){
		 if(gPosition == 0 && position == 1){
			gPosition = 1;
			mViewPager.setAdapter(myPageAdapter2);
			mViewPager.setCurrentItem(gCurTypeIndex);
		}else if(gPosition == 1 && position == 0){
			gPosition = 0;
			mViewPager.setAdapter(myPageAdapter);
			mViewPager.setCurrentItem(gCurTypeIndex);
       }
	 }
	 
	 
	 /**
	  * Copies the array into a new ArrayList in the same order; an empty array gives an empty
	  * list.
	  */
	 private List<Integer> getListByArray(Integer[] shows){
		 List<Integer> ret = new ArrayList<Integer>();
		 for(int i=0;i<shows.length;i++){
			 ret.add(shows[i]);
		 }
		 return ret;
	 }
	 
	 
	 /**
	  * Serializes one person of the current mode (0 = A, 1 = B) as the JSON used by the page and
	  * by the record helper. The sexual id is 1 - getSexual, the opposite of getSexual's value.
	  * Each part is {id, x: 0, y: 0}, hair and face also carry colors, and background has only an
	  * id. Any other position gives an empty object, and any exception gives null.
	  */
	 private JSONObject getParamV2(int position){
		 JSONObject object;
		 try {	    
			 object = new JSONObject();
			 if(position == 0){
				JSONObject sexual = new JSONObject();
				sexual.put("id" , 1-getSexual(gMode,position));
				
		        JSONObject hair = new JSONObject();
		        hair.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_HAIR]);
		        hair.put("color" , mBasicDataApplication.itemIndexsColor2[gMode][position][mBasicDataApplication.INDEX_HAIRCOLOR]);
		        hair.put("x" , 0);
		        hair.put("y" , 0);
		        
		        JSONObject face = new JSONObject();
		        face.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_FACE]);
		        face.put("color" , mBasicDataApplication.itemIndexsColor2[gMode][position][mBasicDataApplication.INDEX_SKINCOLOR]);
		        face.put("x" , 0);
		        face.put("y" , 0);
		        
		        JSONObject mouth = new JSONObject();
		        mouth.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_MOUTH]);
		        mouth.put("x" , 0);
		        mouth.put("y" , 0);
		        
		        JSONObject eye = new JSONObject();
		        eye.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_EYE]);
		        eye.put("x" , 0);
		        eye.put("y" , 0);
		        
		        JSONObject eyebrow = new JSONObject();
		        eyebrow.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_EYEBROWS]);
		        eyebrow.put("x" , 0);
		        eyebrow.put("y" , 0);
		        
		        JSONObject hat = new JSONObject();
		        hat.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_HAT]);
		        hat.put("x" , 0);
		        hat.put("y" , 0);
		        
		        JSONObject hobby = new JSONObject();
		        hobby.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_LIKE]);
		        hobby.put("x" , 0);
		        hobby.put("y" , 0);
		        
		        JSONObject cloth = new JSONObject();
		        cloth.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_CLOTHES]);
		        cloth.put("x" , 0);
		        cloth.put("y" , 0);
		        
		        JSONObject bdBubble = new JSONObject();
		        int qipao_index = mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_QIPAO];
		        // For modes 0 to 2, the custom bubble (-1) is replaced with a fixed bubble id for
		        // that mode, so the JSON does not carry -1.
		        if(qipao_index == -1){
		        	if(gMode == 0){qipao_index = 50024;}
    				if(gMode == 1){qipao_index = 50026;}
    				if(gMode == 2){qipao_index = 50025;}
		        }
		        bdBubble.put("id" , qipao_index);
		        bdBubble.put("x" , 0);
		        bdBubble.put("y" , 0);
		        
		        JSONObject feature = new JSONObject();
		        feature.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_FEATURE]);
		        feature.put("x" , 0);
		        feature.put("y" , 0);
		        
		        JSONObject glass = new JSONObject();
		        glass.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_GLASS]);
		        glass.put("x" , 0);
		        glass.put("y" , 0);
		        
		        JSONObject express = new JSONObject();
		        express.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_EXP]);
		        express.put("x" , 0);
		        express.put("y" , 0);
		        
		        JSONObject nose = new JSONObject();
		        nose.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_NOSE]);
		        nose.put("x" , 0);
		        nose.put("y" , 0);
		        
		        JSONObject background = new JSONObject();
		        background.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_BACKGROUND]);
		        object.put("sexual",sexual);  
		        object.put("hair",hair);  
		        object.put("face",face);  
		        object.put("mouth",mouth);  
		        object.put("eye",eye);  
		        object.put("eyebrow",eyebrow);  
		        object.put("hat",hat);  
		        object.put("hobby",hobby);  
		        object.put("cloth",cloth); 
		        object.put("feature",feature);  
		        object.put("glass",glass);  
		        object.put("express",express);  
		        object.put("nose",nose); 
		        // position is 0 inside this branch, so both persons always include background and
		        // bubble.
		        if(position == 0){
		        	object.put("background",background); 
		        	object.put("bdBubble",bdBubble); 
		        }
			 }else if(position == 1){
				JSONObject sexual = new JSONObject();
				sexual.put("id" , 1-getSexual(gMode,position));
				
		        JSONObject hair = new JSONObject();
		        hair.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_HAIR]);
		        hair.put("color" , mBasicDataApplication.itemIndexsColor2[gMode][position][mBasicDataApplication.INDEX_HAIRCOLOR]);
		        hair.put("x" , 0);
		        hair.put("y" , 0);
		        
		        JSONObject face = new JSONObject();
		        face.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_FACE]);
		        face.put("color" , mBasicDataApplication.itemIndexsColor2[gMode][position][mBasicDataApplication.INDEX_SKINCOLOR]);
		        face.put("x" , 0);
		        face.put("y" , 0);
		        
		        JSONObject mouth = new JSONObject();
		        mouth.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_MOUTH]);
		        mouth.put("x" , 0);
		        mouth.put("y" , 0);
		        
		        JSONObject eye = new JSONObject();
		        eye.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_EYE]);
		        eye.put("x" , 0);
		        eye.put("y" , 0);
		        
		        JSONObject eyebrow = new JSONObject();
		        eyebrow.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_EYEBROWS]);
		        eyebrow.put("x" , 0);
		        eyebrow.put("y" , 0);
		        
		        JSONObject hat = new JSONObject();
		        hat.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_HAT]);
		        hat.put("x" , 0);
		        hat.put("y" , 0);
		        
		        JSONObject hobby = new JSONObject();
		        hobby.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_LIKE]);
		        hobby.put("x" , 0);
		        hobby.put("y" , 0);
		        
		        JSONObject cloth = new JSONObject();
		        cloth.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_CLOTHES]);
		        cloth.put("x" , 0);
		        cloth.put("y" , 0);
		        
		        JSONObject feature = new JSONObject();
		        feature.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_FEATURE]);
		        feature.put("x" , 0);
		        feature.put("y" , 0);
		        
		        JSONObject bdBubble = new JSONObject();
		        int qipao_index = mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_QIPAO];
		        if(qipao_index == -1){
		        	if(gMode == 0){qipao_index = 50024;}
    				if(gMode == 1){qipao_index = 50026;}
    				if(gMode == 2){qipao_index = 50025;}
		        }
		        bdBubble.put("id" , qipao_index);
		        bdBubble.put("x" , 0);
		        bdBubble.put("y" , 0);
		        
		        JSONObject glass = new JSONObject();
		        glass.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_GLASS]);
		        glass.put("x" , 0);
		        glass.put("y" , 0);
		        
		        JSONObject express = new JSONObject();
		        express.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_EXP]);
		        express.put("x" , 0);
		        express.put("y" , 0);
		        
		        JSONObject nose = new JSONObject();
		        nose.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_NOSE]);
		        nose.put("x" , 0);
		        nose.put("y" , 0);
		        
		        JSONObject background = new JSONObject();
		        background.put("id" , mBasicDataApplication.itemIndexsNum2[gMode][position][mBasicDataApplication.INDEX_BACKGROUND]);
		        object.put("sexual",sexual);  
		        object.put("hair",hair);  
		        object.put("face",face);  
		        object.put("mouth",mouth);  
		        object.put("eye",eye);  
		        object.put("eyebrow",eyebrow);  
		        object.put("hat",hat);   
		        object.put("hobby",hobby);  
		        object.put("cloth",cloth);    
		        object.put("feature",feature);  
		        object.put("glass",glass);  
		        object.put("express",express);  
		        object.put("nose",nose);  
		        object.put("background",background); 
		        object.put("bdBubble",bdBubble); 
			 }
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	 /**
	  * Only the hair color and skin color tabs give a color; other tabs give "". The resource
	  * string is cut after 3 characters, which assumes the #AARRGGBB form:
	  * "#ff336699" becomes "336699".
	  */
	 private String getColorParam(int curPosition, int curTypeIndex, int curElementIndex) {
			String ret = "";
			if(curPosition == 0){
				if(curTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR
						|| curTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
					String sColor = getResources().getString(listAllTypeElemShow.get(curTypeIndex).get(curElementIndex));
					ret = sColor.substring(3);
				}
			}else if (curPosition == 1){
				if(curTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR
						|| curTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
					String sColor = getResources().getString(listAllTypeElemShow2.get(curTypeIndex).get(curElementIndex));
					ret = sColor.substring(3);
				}
			}
			return ret;
	 }
	 
	 /**
	  * Reads the part's script function name from ALL_PART_JSFUN2; for person B it appends "B",
	  * except for bubble and background. Example: a name fn at position 1 becomes fnB.
	  */
	 private String getJsFun(int curPosition, int curTypeIndex){
			String ret = getResources().getString(mBasicDataApplication.ALL_PART_JSFUN2[curTypeIndex]);
			if(curPosition == 1 && curTypeIndex != mBasicDataApplication.INDEX_QIPAO
					&& curTypeIndex != mBasicDataApplication.INDEX_BACKGROUND){//背景与汽泡不加B
				ret += "B";
			}
			return ret;
		}
	 
	 /**
	  * Builds the script call fn(param) for a grid cell. The param is the cell's element id from
	  * the Index list, or on color tabs the quoted '#rrggbb' cut from the swatch's color resource
	  * ("#ff336699" gives '#336699'). Bubble cells 0 and 1 use dedicated functions:
	  * cleanBubbleTextA or B with 0, and bubbleChangeA with 1 or bubbleChangeB with 2. For person
	  * B, the B suffix is added except on the bubble and background tabs.
	  */
	 private String getJSFunParam(int curPosition, int curTypeIndex,int curElemindex){
		String ret = "";
		if(curPosition == 0){
			String sJsFun = getResources().getString(mBasicDataApplication.ALL_PART_JSFUN2[curTypeIndex]);
			if(curTypeIndex == mBasicDataApplication.INDEX_QIPAO){
				if(curElemindex == 0){//汽泡初始文字
					sJsFun = "cleanBubbleTextA";
				}else if(curElemindex == 1){//汽泡改变形状
					sJsFun = "bubbleChangeA";
				}
			}
			String sParam = String.valueOf(listAllTypeElemIndex.get(curTypeIndex).get(curElemindex));
			if(curTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR 
					|| curTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
				String sColor = getResources().getString(listAllTypeElemShow.get(curTypeIndex).get(curElemindex));
				sParam = "'#" + sColor.substring(3) + "'";
			}else if(curTypeIndex == mBasicDataApplication.INDEX_QIPAO){
				if(curElemindex == 0){//汽泡初始文字
					sParam = "0";
				}else if(curElemindex == 1){//汽泡改变形状
					sParam = "1";
				}
			}
			ret = sJsFun + "(" + sParam + ")";
		}else{
			String sJsFun = getResources().getString(mBasicDataApplication.ALL_PART_JSFUN2[curTypeIndex]);
			if(curTypeIndex == mBasicDataApplication.INDEX_QIPAO){
				if(curElemindex == 0){//汽泡初始文字
					sJsFun = "cleanBubbleTextB";
				}else if(curElemindex == 1){//汽泡改变形状
					sJsFun = "bubbleChangeB";
				}
			}
			if(curTypeIndex != mBasicDataApplication.INDEX_QIPAO
					&& curTypeIndex != mBasicDataApplication.INDEX_BACKGROUND){//背景与汽泡不加B
				sJsFun += "B";
			}
			String sParam = String.valueOf(listAllTypeElemIndex2.get(curTypeIndex).get(curElemindex));
			if(curTypeIndex == mBasicDataApplication.INDEX_HAIRCOLOR 
					|| curTypeIndex == mBasicDataApplication.INDEX_SKINCOLOR){
				String sColor = getResources().getString(listAllTypeElemShow2.get(curTypeIndex).get(curElemindex));
				sParam = "'#" + sColor.substring(3) + "'";
			}else if(curTypeIndex == mBasicDataApplication.INDEX_QIPAO){
				if(curElemindex == 0){//汽泡初始文字
					sParam = "0";
				}else if(curElemindex == 1){//汽泡改变形状
					sParam = "2";
				}
			}
			ret = sJsFun + "(" + sParam + ")";
		}
		return ret;
	}
	

	// 0: male, 1: female
	private int getSexual(int mode,int position){
		// Mode 0 gives 0 for slot 0 and 1 for slot 1; mode 1 gives 1 for both slots; mode 2 and
		// any other mode give 0.
		int msexual = 0;
		if(mode == 0){
			if(position == 0){
				msexual = 0;
			}else{
				msexual = 1;
			}
		}else if(mode == 1){
			msexual = 1;
		}else if(mode == 2){
			msexual = 0;
		}
		return msexual;
	}
	
	/**
	 * Resets both persons of the current mode to the defaults in itemIndexsNumInit2 for every
	 * index from 0 to LAST_INDEX, and copies the hair and skin colors from itemIndexsColorInit2.
	 * It changes only the application's arrays; callers must refresh the page and the grids
	 * themselves.
	 */
	public void InitElement(){
		for(int i=0;i<=mBasicDataApplication.LAST_INDEX;i++){
			mBasicDataApplication.itemIndexsNum2[gMode][0][i] 
					= mBasicDataApplication.itemIndexsNumInit2[gMode][0][i];
			mBasicDataApplication.itemIndexsNum2[gMode][1][i] 
					= mBasicDataApplication.itemIndexsNumInit2[gMode][1][i];
			if(i == mBasicDataApplication.INDEX_HAIRCOLOR 
					|| i == mBasicDataApplication.INDEX_SKINCOLOR ){
			   mBasicDataApplication.itemIndexsColor2[gMode][0][i] 
					   = mBasicDataApplication.itemIndexsColorInit2[gMode][0][i];
			   mBasicDataApplication.itemIndexsColor2[gMode][1][i] 
					   = mBasicDataApplication.itemIndexsColorInit2[gMode][1][i];
			}
		}
	}

	/**
	 * These gesture callbacks do nothing and return false; nothing in this class calls them.
	 */
	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Dispatches every button and overlay tap by view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnBackIndex:
			MobclickAgent.onEvent(EditorActivity2.this,"BtnBackChooseDoubleModeActivity");
			Intent backIt = new Intent();
			// Sets result code REQBACK_CODE with an empty intent before finishing.
			EditorActivity2.this.setResult(BasicData.REQBACK_CODE,backIt);
			// finish runs before the slide transition is set, so the transition applies to this
			// exit.
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.btnSave:
			MobclickAgent.onEvent(EditorActivity2.this,"BtnSave_DoubleMode");
			// Save order: cleanHalo is sent first, the picture is written 100 ms later by
			// MSG_SAVE_IMAGE, and the record message is sent at once, so the record is stored
			// before the picture is written.
			if(!isSaving){
				try {
					isSaving = true;
			        String sUrl = "javascript:cleanHalo()";
					mWebview.loadUrl(sUrl);//webview清除光环
					//等js清理光环后再保存
					Message msg_init = mHandler.obtainMessage();
					msg_init.what = MSG_SAVE_IMAGE;
					mHandler.sendMessageDelayed(msg_init,100);	
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					isSaving = false;
					Message msg = mHandler.obtainMessage();
			        msg.what = MSG_EDIT_RECORD2;
			        mHandler.sendMessage(msg);
				}
			}
			break;
		case R.id.btnShare:
			// isSharing blocks repeat clicks until MSG_SHARE clears it; the 100 ms delay puts the
			// capture after the cleanHalo call.
			if(!isSharing){
				Log.d(LOG_TAG,"isSharing:"+isSharing);
				isSharing = true;
				MobclickAgent.onEvent(EditorActivity2.this,"BtnShare_DoubleMode");
				String sUrl = "javascript:cleanHalo()";
				mWebview.loadUrl(sUrl);//webview清除光环
				Message msg_init = mHandler.obtainMessage();
				msg_init.what = MSG_SHARE;
				mHandler.sendMessageDelayed(msg_init,100);
			}
			break;
		case R.id.btnSettings:
			mViewSettings.setVisibility(View.VISIBLE);
			break;
		case R.id.relativelayout_edittext:
			// A tap on the text box overlay hides it and the keyboard.
			if(relativelayoutET.getVisibility() == View.VISIBLE){
				relativelayoutET.setVisibility(View.INVISIBLE);
        		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
        			        .hideSoftInputFromWindow(EditorActivity2.this
        			        .getCurrentFocus().getWindowToken(),
        			        InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btn_qipao:
			// Bubble text rules: each ideograph in U+4E00 to U+9FA5 counts 2 and every other
			// character 1; a total above 30 is refused with a toast.
			String qipaoText = mEditTextQipao.getText().toString();
			int allcnt = 0;
			for(int i=0;i<qipaoText.length();i++){//calculate all the cnt
				String word = qipaoText.substring(i, i+1);
				int nowcnt = 0;
				if(word.matches("[\\u4E00-\\u9FA5]+")) {
					nowcnt = 2;
				}else{
					nowcnt = 1;
				}
				allcnt += nowcnt;
			}
			if(allcnt > 30){//超出30字不让发送
				ShowToast(getResources().getString(R.string.msg_words_limit));
				break;
			}
			int cnt = 0, line = 1;
			String newstr = "";
			for(int i=0;i<qipaoText.length();i++){
				String word = qipaoText.substring(i, i+1);
				int nowcnt = 0;
				if(word.matches("[\\u4E00-\\u9FA5]+")) {//汉字
					nowcnt = 2;
				}else{//所有natural letter
					nowcnt = 1;
				}
				cnt += nowcnt;
				if(cnt > 10){
					cnt = nowcnt;
					newstr += "&el&";
					line++;
				}
				char ch = qipaoText.charAt(i);
				if(ch == '\'' || ch == '\\'){//escape for the javascript string literal
					newstr += "\\";
				}
				newstr += ch;
			}
			if(line > 3){//超出3行不让发送
				ShowToast(getResources().getString(R.string.msg_lines_limit));
				break;
			}
			// The text goes to the active person and is kept in strEditQipao or strEditQipao2, to
			// be replayed when the custom bubble is picked again.
			if(gPosition == 0){
				String sUrl = "javascript:bubbleEditA('"+newstr+"')";
				strEditQipao = newstr;
		        mWebview.loadUrl(sUrl);
				
			}else{
				String sUrl = "javascript:bubbleEditB('"+newstr+"')";
				strEditQipao2 = newstr;
		        mWebview.loadUrl(sUrl);
			}
			break;
		case R.id.relativelayout_settings:
			MobclickAgent.onEvent(EditorActivity2.this,"BtnSettings_TouchClose");
			mViewSettings.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_settings_close:
			MobclickAgent.onEvent(EditorActivity2.this,"BtnSettings_BtnClose");
			mViewSettings.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_settings_huanyuan:
			// Reset restores the defaults, redraws both persons through MSG_START_INIT_HEADEDIT,
			// and notifies every grid in both sets. The two adapter lists have equal length
			// because InitOp fills them in the same loop.
			InitElement();
			mHandler.sendEmptyMessage(MSG_START_INIT_HEADEDIT);
			for(int i=0;i<listGridViewAdapters.size();i++){
				listGridViewAdapters.get(i).notifyDataSetChanged();
				listGridViewAdapters2.get(i).notifyDataSetChanged();
			}
			mViewSettings.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_settings_userlearn:
			mViewSettings.setVisibility(View.INVISIBLE);
		   	// Shows the tutorial overlay again without touching the first-entry flag.
		   	relativelayoutDoubleUserLearn = (RelativeLayout)
		   			findViewById(R.id.relativelayout_double_userlearn);
		   	relativelayoutDoubleUserLearn.setOnClickListener(
		   			new OnClickListener(){
		   				@Override
		   				public void onClick(View v) {
		   					relativelayoutDoubleUserLearn.setVisibility(View.GONE);
		   				}
		   			}
		   	);
		   	relativelayoutDoubleUserLearn.setVisibility(View.VISIBLE);
			break;
		case R.id.button_settings_soundswitch:
			if(BasicData.isSoundOn){
				BasicData.isSoundOn = false;
				mButtonSettingsSoundS.setBackgroundResource(R.drawable.bt_settings_soundswitch_off);
			}else{
				BasicData.isSoundOn = true;
				mButtonSettingsSoundS.setBackgroundResource(R.drawable.bt_settings_soundswitch_on);
			}
			// The new switch value is saved under SwitchSoundOn in the config preferences.
			int mIsSoundOn = BasicData.getSoundSwitch();
			editor.putInt("SwitchSoundOn", mIsSoundOn);
			editor.commit();
			break;
		}
	}
	
	/**
	 * Returns the current time in milliseconds as text, prefixed by type when type is not null;
	 * "img" gives "img" followed by the millisecond count.
	 */
	private String buildTransaction(final String type) {
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	
	/**
	 * Posts a no-network toast and stops when offline; otherwise posts a toast when a package with
	 * a fixed name is not installed. An exception in either check is printed and does not stop the
	 * second check.
	 */
	private void DoCheckSharePrepare() { 
		try{
			isNetConnected = CheckisNetworkConnected(this);
			if(!isNetConnected){ 
				Message msg = mHandler.obtainMessage(); 
	            msg.what = MSG_NET_CONNECTED_FALSE; 
	            mHandler.sendMessage(msg);
	            return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        try{
        	isWXInstalled = CheckisWXInstalled(this);
        	if(!isWXInstalled){ 
				Message msg = mHandler.obtainMessage(); 
	            msg.what = MSG_WX_INSTALLED_FALSE; 
	            mHandler.sendMessage(msg);
			}
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * Runs the network check alone and posts MSG_NET_CONNECTED_FALSE when offline.
	 */
	private void DoCheckNetwork() { 
		try{
			isNetConnected = CheckisNetworkConnected(this);
			if(!isNetConnected){ 
				Message msg = mHandler.obtainMessage(); 
	            msg.what = MSG_NET_CONNECTED_FALSE; 
	            mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * False for a null context or when there is no active network; otherwise it returns the active
	 * network's isAvailable result.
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
	 * Scans each installed package for one fixed package name; a null list counts as not
	 * installed.
	 */
	public boolean CheckisWXInstalled(Context context){
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equals("com.tencent.mm")) {  
				    return true;  
				}  
			}
		}
		return false;
	}

	/**
	 * Rounds to the nearest pixel: 100 dp at density 1.5 gives 150 + 0.5 = 150.5, truncated to
	 * 150.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px, rounded the same way: 1920 px at density 3 gives 640 + 0.5, truncated to
	 * 640.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Names the file with appname, the current millisecond count and ".png" (prefix + 12345 +
	 * ".png", for example), then saves it and shows the path toast.
	 */
	public int savePicture(){
		long nowTime = System.currentTimeMillis();
		final String fileName = appname+nowTime+".png";//to avoid conflicted in real time 
		return saveImage(fileName,true);
	}
	
	/**
	 * Returns an appname folder on external storage when it is mounted, else the app's private
	 * files folder; saveImage calls this only after confirming storage is mounted.
	 */
	public String getSDPath(){
		boolean has_sdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String strPath="";
		if (has_sdcard) {
			strPath = Environment.getExternalStorageDirectory()
					.toString()+"/"+appname;
		} else {
			strPath = getFilesDir().getPath();
		}
		return strPath;
	}
	
	/**
	 * Lays the view out as a widthPixels-by-widthPixels square and returns its drawing cache,
	 * which may be null.
	 */
	public Bitmap convertViewToBitmap(View view){
		int widthSpec = View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY);  
		int heightSpec = View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY);  
		view.measure(widthSpec, heightSpec);  
		view.layout(0, 0, widthPixels, widthPixels);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
        if(bitmap == null){
			Log.e(LOG_TAG,"convertViewToBitmap bitmap is null.");
		}
		return bitmap;
	}
	
	/**
	 * Returns 2 when no external storage is mounted and 1 when writing the file fails; otherwise
	 * it shows the path toast and returns 0.
	 */
	public int saveImage(String strFileName,boolean shareToast){
		boolean has_sdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!has_sdcard) { //if no external storage
			ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
			return 2;
		} else {
			// Same centered-square crop as MSG_SHARE: x offset (width - height) / 2, with the side
			// equal to the height.
			mWebview.setDrawingCacheEnabled(true);
			int bitWidth = mWebview.getDrawingCache().getWidth();
			int bitHeight = mWebview.getDrawingCache().getHeight();
			Bitmap webview_bitmap = Bitmap.createBitmap(mWebview.getDrawingCache(),
					(bitWidth - bitHeight)/2, //Crop more width
					0,bitHeight,
					bitHeight, null, false);
			mWebview.setDrawingCacheEnabled(false);
			if(webview_bitmap == null){
				Log.e(LOG_TAG,"webview_bitmap is null.");
			}
			String strPath = getSDPath();
			try {
				// gCurFilePath is set before the write, so it holds the path even when the write
				// then fails.
				gCurFilePath = strPath + "/" + strFileName;
				File destDir = new File(strPath);
				if (!destDir.exists()) {
					Log.d("MagicMirror", "Dir not exist create it " + strPath);
					destDir.mkdirs();
					Log.d("MagicMirror", "Make dir success: " + strPath);
				}
				File imageFile = new File(strPath + "/" + strFileName);
				imageFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imageFile);
				try {
					// PNG is lossless, so the quality value of 50 does not reduce the image.
					webview_bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				// A media scan broadcast for the new file makes it visible to gallery apps.
				Intent imgIntent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);    
				Uri uri = Uri.fromFile(new File(strPath+"/"+strFileName));
				imgIntent.setData(uri);
				sendBroadcast(imgIntent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
			if(shareToast){
				ShowToast(getResources().getString(R.string.picture_path)+
                        strPath+"/"+strFileName);
			}
			
			return 0;
		}
	}
	
	/**
	 * Draws the background at the origin and the foreground flush with the bottom-left corner, at
	 * y = bgHeight - fgHeight (1000 and 200 give y 800). The result has the background's size in
	 * ARGB_8888; a null background gives null.
	 */
	private Bitmap combineBitmap(Bitmap background, Bitmap foreground) {  
	    if (background == null) {  
	        return null;  
	    }  
	    int bgWidth = background.getWidth();  
	    int bgHeight = background.getHeight();  
	    int fgHeight = foreground.getHeight();  
	    Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);  
	    Canvas cv = new Canvas(newbmp);  
	    cv.drawBitmap(background, 0, 0, null);//draw background
	    cv.drawBitmap(foreground, 0, bgHeight - fgHeight, null); //draw 2dimension code
	    cv.save(Canvas.ALL_SAVE_FLAG);//save 
	    cv.restore();
	    return newbmp;  
	}


	/**
	 * Short toast at the bottom center for routine messages; ShowToastForErrTips below uses a long
	 * toast in the center of the screen.
	 */
	private void ShowToast(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	private void ShowToastForErrTips(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Resumes the WebView only after onPause has paused it, then reports the resume to analytics.
	 */
	@Override  
	protected void onResume() { 
		super.onResume();
		try{
			if(isOnPause){
				if(mWebview != null){
					mWebview.onResume();
				}
				isOnPause = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Pauses the WebView and records that, so onResume can undo it.
	 */
	@Override  
	protected void onPause() {  
		super.onPause();
		try{
			if(mWebview != null){
				mWebview.onPause();
				isOnPause = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Detaches the WebView from its container before destroying it, and releases all five
	 * SoundPools.
	 */
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		listGridViews.clear();
		mViewPager = null;
		if(mWebview != null){
			relativelayoutWebview.removeView(mWebview);
			mWebview.removeAllViews();
			mWebview.destroy();
		}
		isOnPause = false;
		sp_save.release();
		sp_share.release();
		sp_shake.release();
		sp_boy.release();
		sp_girl.release();
	}
	
	/**
	 * Returns a resource bitmap from the LRU cache, or decodes it in RGB_565 with purgeable
	 * options and caches it under its resource id as a string; BitmapWorkerTask and the grid
	 * adapter use the same key.
	 */
	public Bitmap readBitMap(int resId){
    	Bitmap bitmap = BitmapCacheLru.get(String.valueOf(resId));
    	if(bitmap == null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;   
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			//获取资源图片
			//加载图片,InputStream为流,Bitmap为优化后的图
			InputStream is = getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is,null,opt);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapCacheLru.put(String.valueOf(resId), bitmap);
    	}
    	return bitmap;
    }
	
	/**
	 * Grid adapter for one tab of one person, whose items are drawable resource ids. getView
	 * highlights the selected cell by comparing against the state of gPosition, the person
	 * currently being edited, not against its own pos field.
	 */
	public class GridViewSimpleAdapter extends BaseAdapter {  
        Context mcontext;  
        private List<Integer> list;
        int pos = 0;
        int typeindex = 0;
        public GridViewSimpleAdapter(Context context, List<Integer> showList) {
        	this.mcontext=context;
        	this.list = showList;
        }
        
        @Override  
        public int getCount() {  
            return list.size();  
        }  
  
        @Override  
        public Object getItem(int position) {  
            return list.get(position);  
        }  
  
        @Override  
        public long getItemId(int position) { 
            return position;  
        }
        
        public void setPosition(int mPos) {
        	pos = mPos;
        }
        
        public void setTypeIndex(int mTypeIndex) {
        	typeindex = mTypeIndex;
        }
        
        public void setList(List<Integer> showList) {
        	this.list = showList;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View localView;
			if (convertView == null) {
				localView = LayoutInflater.from(mcontext).inflate(R.layout.tab_griditem, null);
				// The cell height is heightdp_griditem in pixels; the width comes from the grid's
				// stretched column.
				ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						dip2px(EditorActivity2.this,heightdp_griditem));
				localView.setLayoutParams(params);
			} else {
				localView = convertView;
			}
	    	// On color tabs, the "select" cell is highlighted when the stored color is not a
	    	// preset (absent from the position map), and a preset cell when its value equals the
	    	// stored color.
	    	if(typeindex == mBasicDataApplication.INDEX_HAIRCOLOR){
	        	if(mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE[position].equals("select")){
	        		String colorvalue = mBasicDataApplication.itemIndexsColor2[gMode][gPosition][typeindex];
	        		if(mBasicDataApplication.get_HAIRCOLOR_PIC_SHOW_POS().containsKey(colorvalue)){
	        			localView.setBackgroundResource(R.color.white);
	        		}else{
	        			localView.setBackgroundResource(R.color.gridview_selected_green);
	        		}
	        	}else if(mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE[position].equals(
	        			mBasicDataApplication.itemIndexsColor2[gMode][gPosition][typeindex])){
	        		localView.setBackgroundResource(R.color.gridview_selected_green);
	        	}else{
	        		localView.setBackgroundResource(R.color.white);
	        	}
	    	}else if(typeindex == mBasicDataApplication.INDEX_SKINCOLOR){
	    		if(mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE[position].equals("select")){
	    			String colorvalue = mBasicDataApplication.itemIndexsColor2[gMode][gPosition][typeindex];
	        		if(mBasicDataApplication.get_SKINCOLOR_PIC_SHOW_POS().containsKey(colorvalue)){
	        			localView.setBackgroundResource(R.color.white);
	        		}else{
	        			localView.setBackgroundResource(R.color.gridview_selected_green);
	        		}
	        	}else if(mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE[position].equals(
        				mBasicDataApplication.itemIndexsColor2[gMode][gPosition][typeindex])){
	        		localView.setBackgroundResource(R.color.gridview_selected_green);
	        	}else{
	        		localView.setBackgroundResource(R.color.white);
	        	}
	    	}else if(typeindex == mBasicDataApplication.INDEX_QIPAO){
	    		int indexnum = mBasicDataApplication.itemIndexsNum2[gMode][gPosition][typeindex];
	    		if(gPosition == 0){
	    			if(listAllTypeElemIndex.get(typeindex).get(position) == indexnum){
	    				localView.setBackgroundResource(R.color.gridview_selected_green);
		    		}else{
		    			localView.setBackgroundResource(R.color.white);
		    		}
	    		}else{
	    			if(listAllTypeElemIndex2.get(typeindex).get(position) == indexnum){
	    				localView.setBackgroundResource(R.color.gridview_selected_green);
		    		}else{
		    			localView.setBackgroundResource(R.color.white);
		    		}
	    		}
	    	}else{
	    		if(gPosition == 0){
		    		if(listAllTypeElemIndex.get(typeindex).get(position) 
		    				== mBasicDataApplication.itemIndexsNum2[gMode][gPosition][typeindex]){
		    			localView.setBackgroundResource(R.color.gridview_selected_green);
		    		}else{
		    			localView.setBackgroundResource(R.color.white);
		    		}
		    	}else{
		    		if(listAllTypeElemIndex2.get(typeindex).get(position)
		    				== mBasicDataApplication.itemIndexsNum2[gMode][gPosition][typeindex]){
		    			localView.setBackgroundResource(R.color.gridview_selected_green);
		    		}else{
		    			localView.setBackgroundResource(R.color.white);
		    		}
		    	}
	    	}
	    	// Color swatches are set directly as view backgrounds. Other pictures come from the
	    	// bitmap cache, or are decoded off the main thread by BitmapWorkerTask, which sets the
	    	// image when it finishes.
	    	if(typeindex == mBasicDataApplication.INDEX_HAIRCOLOR 
				|| typeindex == mBasicDataApplication.INDEX_SKINCOLOR){
	    		ImageView mItemImage = (ImageView)localView.findViewById(R.id.itemimage);
				mItemImage.setBackgroundResource(list.get(position));
	    	}else{
	    		ImageView mItemImage = (ImageView)localView.findViewById(R.id.itemimage);
	    		int resId = list.get(position);
	    		Bitmap bitmap = BitmapCacheLru.get(String.valueOf(resId));
	    		if(bitmap == null){
	    			BitmapWorkerTask task = new BitmapWorkerTask(mItemImage);
	    			task.execute(resId);
	    		}else{
	    			mItemImage.setImageBitmap(bitmap);
	    		}
	    	}
	    	return localView;
		}
    }  
	
	/**
	 * Pager adapter over prebuilt views: each page adds its view from the list and removes it when
	 * destroyed. setViewList must be called before the adapter is attached, since getCount reads
	 * the list. Returning POSITION_NONE makes the pager treat every page as changed on each data
	 * update, so pages are rebuilt and the grids redrawn.
	 */
	private class MyPageAdapter extends PagerAdapter {  
	    private List<View> list = null;  
	  
	    private MyPageAdapter() {  
	    }  
	  
	    private MyPageAdapter(List<View> list) {  
	        this.list = list;  
	    }  
	  
	    public void setViewList(List<View> list) {
	    	this.list = list;
	    }
	  
	    @Override  
	    public void destroyItem(View view, int position, Object arg2) {  
	        ViewPager pViewPager = ((ViewPager) view);  
	        pViewPager.removeView(list.get(position));  
	    }  
	  
	    @Override  
	    public void finishUpdate(View arg0) {  
	    }  
	  
	    @Override  
	    public int getCount() {
	    	return list.size();
	    }  
	  
	    @Override  
	    public Object instantiateItem(View view, int position) {
	    	ViewPager pViewPager = ((ViewPager) view);  
	        pViewPager.addView(list.get(position));  
	        return list.get(position);  
	    }  
	  
	    @Override  
        public boolean isViewFromObject(View view, Object arg1) {  
            return view == arg1;  
	    }  
	  
	    @Override  
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {  
	    }  
	  
	    @Override  
	    public Parcelable saveState() {  
	        return null;  
	    }  
	  
	    @Override  
	    public void startUpdate(View arg0) {  
	    }  
	    
	    @Override
	    public int getItemPosition(Object object){
	    	return POSITION_NONE; 
	    }
	}
	
	/**
	 * Scrolls the tab strip so the chosen tab is centered: scrollPos = left - (stripWidth -
	 * tabWidth) / 2. Example: left 936, strip 1080, tab 234 gives 936 - 423 = 513. Any pending
	 * scroll is removed first so only the latest selection runs, and posting defers the scroll to
	 * a later turn of the main thread.
	 */
	private void animateToTab(int position) {
		final View tabView = mTabWidget.getChildAt(position);
		if (mTabSelector != null) {
			mHorizontalScrollView.removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				final int scrollPos = tabView.getLeft()
						- (mHorizontalScrollView.getWidth() - tabView.getWidth())
						/ 2;
				mHorizontalScrollView.smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		mHorizontalScrollView.post(mTabSelector);
	}
	
	
	/**
	 * Decodes one resource bitmap in the background with the same options as readBitMap, caches it
	 * under its id, and sets it on the grid image if that view still exists.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;
		public BitmapWorkerTask(ImageView imageView) {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }
	  
	    @Override
	    // Decode image in background.
	    protected Bitmap doInBackground(Integer... params) {
	    	data = params[0];
	    	BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;   
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			//获取资源图片
			//加载图片,InputStream为流,Bitmap为优化后的图
			InputStream is = getResources().openRawResource(data);
			
			Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bitmap == null){
				Log.e(LOG_TAG,"doInBackground bitmap==null|"+data);
			}
			BitmapCacheLru.put(String.valueOf(data), bitmap);
	    	return bitmap;
	    }
	  
	    @Override
	    // Once complete, see if ImageView is still around and set bitmap.
	    protected void onPostExecute(Bitmap bitmap) {
	    	// A null bitmap, or a view that has been collected, leaves the cell as it was.
	    	if (imageViewReference != null && bitmap != null) {
	    		final ImageView imageView = imageViewReference.get();
	    		if (imageView != null) {
	                imageView.setImageBitmap(bitmap);
	            }
	        }
		}
    }
}
