/*
 * Lets the user dress one person by choosing a part tab and a cell, and draws the result in a
 * WebView page. onCreate reads the launch extras and the screen size, lays out the views and
 * starts loading the page. It then builds per-part lists from the application's tables, resets the
 * person to the defaults (replaced by the saved JSON in edit mode) and creates one grid per part
 * inside a ViewPager that is kept in step with a TabHost strip. When the page finishes loading,
 * the handler calls initPerson with the whole person as JSON, and each later cell click writes the
 * application's arrays and sends a call for that one part. Save and share first send cleanHalo,
 * then capture a centered square of the WebView after a short delay.
 */
package com.cynoria.myoface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for one person. gSexual picks the person (0 male, 1 female) and gCurTypeIndex the part
 * tab. Selected ids and colors live in the application's itemIndexsNum and itemIndexsColor,
 * indexed [gSexual][part]. Every change is pushed to the page in mWebview as a javascript: URL.
 */
@SuppressLint("JavascriptInterface")
public class EditorActivity extends Activity implements OnClickListener{
	/**
	 * Used both as the folder under external storage and as the prefix of saved picture names.
	 */
	private String appname = "FaceQ";
	private String LOG_TAG = "myoface";
	private WebView mWebview;
	private BasicDataApplication mBasicDataApplication = null;
	private ImageView imageviewLoading;
	private RelativeLayout relativelayoutBg, relativelayoutOp, relativelayoutWebview,
	            		   relativelayoutUserLearn, relativelayoutLoading;
	/**
	 * Codes handled by mHandler. The loading and head-edit codes come from the page-load path, and
	 * the save, share and record codes come from onClick.
	 */
	public static final int MSG_STOP_SHOW_LOADING = 9;
	public static final int MSG_START_INIT_HEADEDIT = 10;
	public static final int MSG_START_INIT_WEBVIEW_ERR = 11;
	public static final int MSG_SAVE_IMAGE = 14;
	public static final int MSG_SHARE = 15;
	public static final int MSG_EDIT_RECORD1 = 16;
	/**
	 * The person JSON key of each part, in part order; the two color parts are carried by "hair"
	 * and "face".
	 */
	private static final String[] PART_KEYS = {"hair", null, "face", null, "eyebrow", "eye", "mouth",
			"nose", "feature", "glass", "cloth", "hat", "hobby", "background", "express", "bdBubble"};
	private int mEditMode = 0;//0:new 1:edit
	private boolean isOnPause = false;
	private Button btnBackIndex, btnSave, btnShare, btnSettings,
	               mButtonSettingsSoundS, mButtonSettingsCancel, mButtonSettingsUserlearn;
	private View mViewSettings;
	/**
	 * Cleared in the finally of MSG_SHARE, so a failed capture does not block later shares.
	 */
	private boolean isSharing = false;//To prevent duplication clicked
	/**
	 * Set in InitDevice; the values in dp are turned back into pixels with dip2px by InitUI and
	 * the grid adapter.
	 */
	private int heightdp, widthPixels, heightPixels, heightdp_op, heightdp_show, heightdp_griditem;
	/**
	 * The fixed title height in dp, subtracted when the screen height is split.
	 */
	private int heightdp_title = 48;
	private String sEditModePersonStr = null;
	/**
	 * gCurTypeIndex is written only by InitData (0) and onPageSelected, so it follows the pager's
	 * current page.
	 */
	private int gSexual = 0, gCurTypeIndex = 0;// 0:male 1:female
	/**
	 * A Show list holds the grid image resource ids for one part. The matching Index list holds,
	 * at the same positions, the element ids those cells stand for.
	 */
	private List<List<Integer>> listAllTypeElemShow = new ArrayList<List<Integer>>();
	private List<List<Integer>> listAllTypeElemIndex = new ArrayList<List<Integer>>();
	/**
	 * Element i serves part i; the same index picks the grid in listGridViews and the tab in
	 * listTabIndicators.
	 */
	List<GridViewSimpleAdapter> listGridViewAdapters = new ArrayList<GridViewSimpleAdapter>();
	List<View> listGridViews = new ArrayList<View>();
	MyPageAdapter myPageAdapter = new MyPageAdapter();
	LocalActivityManager manager = null;
	TabHost mTabHost = null;
	private ViewPager mViewPager = null;
	/**
	 * Width in pixels of both the cursor and each tab, so a page position times this width gives
	 * the cursor's offset.
	 */
	int gCursorWidth;
	ImageView gCursorImage;
	List<View> listTabIndicators = new ArrayList<View>();
	private int music_save;
	private SoundPool sp_save;
	/**
	 * The pending centering scroll, kept so that a newer tab selection can cancel it.
	 */
	private Runnable mTabSelector;
	private HorizontalScrollView mHorizontalScrollView;

	/*****************************/
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	/*****************************/
	public void InitDevice(){
		// Reads prefs, the save sound, screen size and launch extras; InitUI sizes the layouts
		// from these values and picks the loading image by gSexual.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();
		sp_save = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music_save = sp_save.load(this, R.raw.save_succeed, 1);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		heightdp = EditorActivity2.px2dip(this, heightPixels);
		// Example: heightdp 640 gives heightdp_show 320, heightdp_op 640 - 48 - 320 = 272 and
		// heightdp_griditem (272 - 44) * 2 / 5 = 91, with the division truncating.
		heightdp_show = heightdp/2;
		heightdp_op = heightdp - heightdp_title - heightdp_show;
		heightdp_griditem = (heightdp_op - 44) * 2 / 5;
		// The intent must carry "editType" and "sexualType"; "edit" also carries "person".
		Bundle editBundle = getIntent().getExtras();
		// Any sexualType other than "female" keeps the male default, and any editType other than
		// "edit" keeps new mode.
		if(editBundle.getString("sexualType").equals("female")){
			gSexual = 1;
		}
		if(editBundle.getString("editType").equals("edit")){
			mEditMode = 1;
			sEditModePersonStr = editBundle.getString("person");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same order as EditorActivity2: sizes and extras, views, bitmap cache, data, grids.
		InitDevice();
		setContentView(R.layout.activity_myoface);
		InitUI();
		// Set up before InitOp, whose grid adapters decode the cell images through readBitMap and
		// this cache.
		BitmapCacheLru.initBitmapCache(getApplicationContext());
		// InitData must come before InitOp, which sizes its grids and tabs from
		// listAllTypeElemShow.
		InitData();
		InitOp(savedInstanceState);
		// First visit only: shows the tutorial overlay and persists the flag as 0.
		if(BasicData.isNeverEnterEditorActivity){
			relativelayoutUserLearn.setVisibility(View.VISIBLE);
			BasicData.isNeverEnterEditorActivity = false;
			editor.putInt("NeverEnteredEditorActivity", 0);
			editor.commit();
		}
	}

	/**
	 * Copies the saved person into the live arrays. A missing key throws after the earlier parts
	 * are written; the remaining parts keep the defaults from InitElement.
	 */
	void setIndexNumAndColorByPerson(JSONObject person){
		try {
			// PART_KEYS has 16 entries, so the transform slot, INDEX_BIANSHEN, is never read here;
			// for example, i = 0 copies person.hair.id into the hair slot.
			for(int i=0;i<PART_KEYS.length;i++){
				if(PART_KEYS[i] != null){
					mBasicDataApplication.itemIndexsNum[gSexual][i] = person.getJSONObject(PART_KEYS[i]).getInt("id");
				}
			}
			// Runs only if every part key was found, so a missing part also leaves both colours at
			// their defaults.
			mBasicDataApplication.itemIndexsColor[gSexual][BasicDataApplication.INDEX_HAIRCOLOR]
					= person.getJSONObject("hair").getString("color");
			mBasicDataApplication.itemIndexsColor[gSexual][BasicDataApplication.INDEX_SKINCOLOR]
					= person.getJSONObject("face").getString("color");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void InitUI(){
		//layout
		relativelayoutBg = (RelativeLayout)findViewById(R.id.relativelayout_bg);
		relativelayoutOp = (RelativeLayout)findViewById(R.id.relativelayout_op);
		relativelayoutWebview = (RelativeLayout)findViewById(R.id.relativelayout_webview);
		relativelayoutLoading = (RelativeLayout)findViewById(R.id.relativelayout_myoface_loading);
		// The top area (background and WebView) gets heightdp_show and the controls get
		// heightdp_op, both converted to pixels.
		relativelayoutBg.getLayoutParams().height = EditorActivity2.dip2px(this, heightdp_show);
		relativelayoutWebview.getLayoutParams().height = EditorActivity2.dip2px(this, heightdp_show);
		relativelayoutOp.getLayoutParams().height = EditorActivity2.dip2px(this, heightdp_op);
		relativelayoutUserLearn = (RelativeLayout)findViewById(R.id.relativelayout_userlearn);
		relativelayoutUserLearn.setOnClickListener(this);
		//op
		btnSave = (Button)findViewById(R.id.btnSave);
		btnBackIndex = (Button)findViewById(R.id.btnBackIndex);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnSettings = (Button)findViewById(R.id.btnSettings);
		btnSave.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBackIndex.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		// Starts hidden. btnSettings shows it; a tap on the panel or its close button hides it.
		mViewSettings = findViewById(R.id.relativelayout_settings);
		mViewSettings.setOnClickListener(this);
		mViewSettings.setVisibility(View.INVISIBLE);
		mButtonSettingsSoundS = (Button)findViewById(R.id.button_settings_soundswitch);
		mButtonSettingsSoundS.setOnClickListener(this);
		mButtonSettingsSoundS.setBackgroundResource(BasicData.isSoundOn ?
				R.drawable.bt_settings_soundswitch_on : R.drawable.bt_settings_soundswitch_off);
		mButtonSettingsCancel = (Button)findViewById(R.id.button_settings_close);
		mButtonSettingsCancel.setOnClickListener(this);
		mButtonSettingsUserlearn = (Button)findViewById(R.id.button_settings_userlearn);
		mButtonSettingsUserlearn.setOnClickListener(this);

		imageviewLoading = (ImageView)findViewById(R.id.imageview_myoface_loading);
		imageviewLoading.setBackgroundResource(gSexual == 1 ? R.drawable.pic_loading_girl : R.drawable.pic_loading_boy);
		try{
			InitWebView();
		}catch (Exception e) {
			e.printStackTrace();
			// Retried once through MSG_START_INIT_WEBVIEW_ERR after BasicData.mLoadingTimeRetry ms.
			mHandler.sendEmptyMessageDelayed(MSG_START_INIT_WEBVIEW_ERR, BasicData.mLoadingTimeRetry);
		}
	}

	private void InitWebView(){
		mWebview = (WebView)findViewById(R.id.webview);
		// JavaScript must be on for the javascript: URLs this class loads to run.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setHorizontalScrollBarEnabled(false);
		mWebview.setVerticalScrollBarEnabled(false);
		mWebview.setWebChromeClient(new WebChromeClient());
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished load draws the person from the current state.
				mHandler.sendEmptyMessage(MSG_START_INIT_HEADEDIT);
			}
		});
		mWebview.addJavascriptInterface(new JavaScriptObject(this,mHandler), "myjsobj");
		// The load completes later, through onPageFinished; the person is drawn from the state
		// that is current when that message is handled, not when the load starts.
		mWebview.loadUrl("file:///android_asset/headEdit.html");
	}

	/**
	 * Builds, for each part tab, the list of grid images (Show) and the ids they stand for
	 * (Index), with the sex's hair and clothes, and sets the selections.
	 */
	public void InitData(){
		mBasicDataApplication = (BasicDataApplication)getApplication();
		BasicDataApplication app = mBasicDataApplication;
		// Entry i must be the part whose INDEX_* constant equals i. Color parts have no id table,
		// so the Show list doubles as the Index list.
		Integer[][] shows = {gSexual == 0 ? app.HAIR_MAN_PIC_SHOW : app.HAIR_FEMALE_PIC_SHOW,
				app.HAIRCOLOR_PIC_SHOW, app.FACE_PIC_SHOW, app.SKINCOLOR_PIC_SHOW, app.EYEBROWS_PIC_SHOW,
				app.EYE_PIC_SHOW, app.MOUTH_PIC_SHOW, app.NOSE_PIC_SHOW, app.FEATURE_PIC_SHOW,
				app.GLASS_PIC_SHOW, gSexual == 0 ? app.CLOTHES_MAN_PIC_SHOW : app.CLOTHES_FEMALE_PIC_SHOW,
				app.HAT_PIC_SHOW, app.LIKE_PIC_SHOW, app.BG_PIC_SHOW, app.EXP_PIC_SHOW, app.QIPAO_PIC_SHOW};
		Integer[][] indexs = {gSexual == 0 ? app.HAIR_MAN_PIC_INDEX : app.HAIR_FEMALE_PIC_INDEX,
				app.HAIRCOLOR_PIC_SHOW, app.FACE_PIC_INDEX, app.SKINCOLOR_PIC_SHOW, app.EYEBROWS_PIC_INDEX,
				app.EYE_PIC_INDEX, app.MOUTH_PIC_INDEX, app.NOSE_PIC_INDEX, app.FEATURE_PIC_INDEX,
				app.GLASS_PIC_INDEX, gSexual == 0 ? app.CLOTHES_MAN_PIC_INDEX : app.CLOTHES_FEMALE_PIC_INDEX,
				app.HAT_PIC_INDEX, app.LIKE_PIC_INDEX, app.BG_PIC_INDEX, app.EXP_PIC_INDEX, app.QIPAO_PIC_INDEX};
		// Cleared first, so a repeated call rebuilds the lists instead of appending to them.
		listAllTypeElemShow.clear();
		listAllTypeElemIndex.clear();
		for(int i=0;i<shows.length;i++){
			listAllTypeElemShow.add(getListByArray(shows[i]));
			listAllTypeElemIndex.add(getListByArray(indexs[i]));
		}
		// Resets the person to the sex's defaults; in edit mode the saved JSON then overwrites them.
		InitElement();
		if(mEditMode==1){
			try {
				setIndexNumAndColorByPerson(new JSONObject(sEditModePersonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Matches the pager's first page and tab 0, which InitOp shows with its down icon.
		gCurTypeIndex = 0;
	}

	/**
	 * Builds one grid per part tab, the tab strip and the pager that switches between parts.
	 */
	public void InitOp(Bundle savedInstanceState){
		for(int i=0;i<listAllTypeElemShow.size();i++)
		{
			GridView mGridView = new GridView(this);
			mGridView.setNumColumns(3);
			mGridView.setHorizontalSpacing(1);
			mGridView.setVerticalSpacing(1);
			// Column width 0 with STRETCH_COLUMN_WIDTH lets the three columns share the grid width
			// equally.
			mGridView.setColumnWidth(0);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			GridViewSimpleAdapter mySimpleAdapter = new GridViewSimpleAdapter(this,listAllTypeElemShow.get(i));
			mySimpleAdapter.setTypeIndex(i);
			mGridView.setAdapter(mySimpleAdapter);
			mGridView.setSelector(R.drawable.grid_view_item_selector_xml);
			// All grids share one listener, which acts on gCurTypeIndex and not on the grid that
			// was clicked, so it relies on gCurTypeIndex following the pager.
			mGridView.setOnItemClickListener(mGridItemClickListener);
			mGridView.setVerticalScrollBarEnabled(true);//显示滚动条
			mGridView.setBackgroundResource(R.color.gridview_background_blue);
			listGridViews.add(mGridView);
			listGridViewAdapters.add(mySimpleAdapter);
		}
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Tab content comes from EmptyActivity; the part grids live in the ViewPager.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		mTabHost.setup();
		// The second setup call, which takes the activity manager, is the one that lets tabs take
		// an Intent as content.
		mTabHost.setup(manager);
		gCursorImage = (ImageView)findViewById(R.id.tab_cursor);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
		// The cursor and each tab are 21.7% of the screen width.
		gCursorWidth = (int)(widthPixels*0.217);
		Matrix matrix = new Matrix();
		// Example: widthPixels 1080 gives gCursorWidth 234, and a 100 px cursor image is stretched
		// 2.34 times across while its height is kept.
		matrix.postScale(gCursorWidth* 1.0f / (bm.getWidth()* 1.0f), 1);
		gCursorImage.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true));
		Intent intent = new Intent(this, EmptyActivity.class);
		for(int i=0;i<listAllTypeElemShow.size();i++)
		{
			RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			// Each tab is exactly as wide as the cursor, so tab i starts at i times gCursorWidth
			// and lines up with the cursor offset.
			tabIndicator.setLayoutParams(new RelativeLayout.LayoutParams(gCursorWidth, EditorActivity2.dip2px(this,40)));
			ImageView ivTab = (ImageView) tabIndicator.findViewById(R.id.iv_title);
			ivTab.setBackgroundResource(i == 0 ? mBasicDataApplication.ALL_PART_TABPIC_DOWN[i]
					: mBasicDataApplication.ALL_PART_TABPIC[i]);
			// The tab tag is the tab's index as a string; onTabChanged parses it back.
			mTabHost.addTab(mTabHost.newTabSpec(""+i).setIndicator(tabIndicator).setContent(intent));
			listTabIndicators.add(tabIndicator);
		}
		myPageAdapter.setViewList(listGridViews);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(myPageAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				animateToTab(position);
				// The old tab's icon is reset before gCurTypeIndex moves on.
				ImageView ivTab_pre = (ImageView) listTabIndicators.get(gCurTypeIndex).findViewById(R.id.iv_title);
				ivTab_pre.setBackgroundResource(mBasicDataApplication.ALL_PART_TABPIC[gCurTypeIndex]);
				ImageView ivTab = (ImageView) listTabIndicators.get(position).findViewById(R.id.iv_title);
				ivTab.setBackgroundResource(mBasicDataApplication.ALL_PART_TABPIC_DOWN[position]);
				gCurTypeIndex = position;
			}
			//页面滑动时，下面的标题符也跟着移动
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Matrix matrix = new Matrix();
				// Example: position 2 with offset 0.5 and a width of 234 moves the cursor to 585
				// px.
				matrix.setTranslate(gCursorWidth* (position + positionOffset), 0);
				gCursorImage.setImageMatrix(matrix);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab tags must be numeric strings, as InitOp makes them with ""+i.
				mViewPager.setCurrentItem(Integer.valueOf(tabId));
			}
		});
		// Each tab only moves the pager; the pager's listener updates the icons and gCurTypeIndex.
		// The listeners go on the indicators themselves, which the tab widget holds.
		for(int i=0;i<listTabIndicators.size();i++){
			final int index = i;
			listTabIndicators.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
	}

	/**
	 * A cell click stores the element id, or the preset color, of the current tab and draws it.
	 * The "select" cell of a color tab opens the color picker instead.
	 */
	OnItemClickListener mGridItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores positions outside the current part's cell list.
			if(position < 0 || position >= listAllTypeElemShow.get(gCurTypeIndex).size()){
				return;
			}
			if(isColorType(gCurTypeIndex)){
				String colorvalue = getColorValues(gCurTypeIndex)[position];
				if(colorvalue.equals("select")){
					ShowColorPickerDialog();
					return;
				}
				mBasicDataApplication.itemIndexsColor[gSexual][gCurTypeIndex] = colorvalue;
			}else{
				mBasicDataApplication.itemIndexsNum[gSexual][gCurTypeIndex]
						= listAllTypeElemIndex.get(gCurTypeIndex).get(position);
			}
			// Redraws the grid so that getView moves the green highlight to the new choice.
			listGridViewAdapters.get(gCurTypeIndex).notifyDataSetChanged();//Notify the GridView to update data
			if(gCurTypeIndex == BasicDataApplication.INDEX_EYE
					|| gCurTypeIndex == BasicDataApplication.INDEX_EYEBROWS
					|| gCurTypeIndex == BasicDataApplication.INDEX_MOUTH
					|| gCurTypeIndex == BasicDataApplication.INDEX_NOSE){
				// Changing eyes, brows, mouth or nose resets the expression to id 0.
				mBasicDataApplication.itemIndexsNum[gSexual][BasicDataApplication.INDEX_EXP] = 0;//表情默认为0
				listGridViewAdapters.get(BasicDataApplication.INDEX_EXP).notifyDataSetChanged();
				// EXP_PIC_INDEX has id 0 at position 0, so pos is 0 and the page gets the
				// expression call with id 0.
				if(mBasicDataApplication.get_EXP_PIC_INDEX_POS().containsKey(0)){
					int pos = mBasicDataApplication.get_EXP_PIC_INDEX_POS().get(0);
					mWebview.loadUrl("javascript:" + getJSFunParam(BasicDataApplication.INDEX_EXP, pos));
				}
			}
			// Sent after the expression reset, so the clicked part is drawn last.
			String sUrl = "javascript:" + getJSFunParam(gCurTypeIndex, position);
			mWebview.loadUrl(sUrl);
			Log.e(LOG_TAG,"url:"+sUrl);
		}
	};

	/**
	 * Opens a picker for the current color tab, starting from the stored color, whose last 6
	 * characters are read as RRGGBB.
	 */
	void ShowColorPickerDialog(){
		// Captured, so the callback updates the tab that opened the picker even if the user
		// switches tabs in the meantime.
		final int typeindex = gCurTypeIndex;
		String pre_colorvalue = mBasicDataApplication.itemIndexsColor[gSexual][typeindex];
		// Example: a stored "#12ab34" parses to 0x12ab34, and the OR makes it opaque, 0xff12ab34.
		int init_color = Integer.parseInt(pre_colorvalue.substring(pre_colorvalue.length() - 6),16) | 0xFF000000;
		ColorPickerDialog cpdialog = new ColorPickerDialog(this, init_color,new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				// Drops alpha and zero-pads, so 0xff00ff00 becomes "00ff00" and the call is
				// fn('#00ff00').
				String colorvalue = String.format("%06x", color & 0xFFFFFF);
				String sUrl = "javascript:" + getResources().getString(mBasicDataApplication.ALL_PART_JSFUN2[typeindex])
						+ "('#" + colorvalue + "')";
				mWebview.loadUrl(sUrl);
				Log.e(LOG_TAG,"sUrl:"+sUrl);
				// A value that is not among the presets makes getView highlight the "select" cell.
				mBasicDataApplication.itemIndexsColor[gSexual][typeindex] = "#" + colorvalue;
				listGridViewAdapters.get(typeindex).notifyDataSetChanged();
			}
		});
		cpdialog.show();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_STOP_SHOW_LOADING:
				relativelayoutLoading.setVisibility(View.GONE);
				break;
			case MSG_START_INIT_HEADEDIT:
				// Draws the person from the current state, and hides the loading view after
				// BasicData.mLoadingTimeSingle ms.
				String url_init = "javascript:initPerson(" + getParam() + ")";
				Log.e(LOG_TAG,"url_init:"+url_init);
				mWebview.loadUrl(url_init);
				mHandler.sendEmptyMessageDelayed(MSG_STOP_SHOW_LOADING, BasicData.mLoadingTimeSingle);
				break;
			case MSG_START_INIT_WEBVIEW_ERR:
				try {
					InitWebView();
				}catch (Exception e) {
					e.printStackTrace();
					ShowToastForErrTips(getResources().getString(R.string.msg_open_fault));
				}
				break;
			case MSG_SAVE_IMAGE:
				// The sound plays only when the return is 0, so a failed save or missing storage
				// is silent.
				if(savePicture() == 0 && BasicData.isSoundOn){
					sp_save.play(music_save, 1, 1, 0, 0, 1);
				}
				break;
			case MSG_SHARE:
				try{
					// The bitmap is handed over through BitmapStore; the intent only carries the
					// sex as "from".
					BitmapStore.setBitmap(getWebviewBitmap());
					Intent shareIntent = new Intent(EditorActivity.this, ShareHelperActivity.class);
					shareIntent.putExtra("from", gSexual == 0 ? "smode0" : "smode1");
					startActivityForResult(shareIntent, 0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// Runs even when the capture or the start fails, so the share button works
					// again.
					isSharing = false;
				}
				break;
			case MSG_EDIT_RECORD1:
				// Male is record 1 of type 1, female record 2 of type 2.
				mBasicDataApplication.getRecordHelper().addRecord1(gSexual + 1, gSexual + 1, getParam());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the array into a new ArrayList, so later changes to the list do not touch the array.
	 */
	private List<Integer> getListByArray(Integer[] shows){
		return new ArrayList<Integer>(Arrays.asList(shows));
	}

	/**
	 * Serializes the person in the key layout of EditorActivity2.getParamV2, which
	 * setIndexNumAndColorByPerson reads back; x and y are always 0.
	 */
	private JSONObject getParam(){
		JSONObject object = new JSONObject();
		try {
			// 1 for male, 0 for female, as EditorActivity2 writes it.
			object.put("sexual", new JSONObject().put("id", 1 - gSexual));
			for(int i=0;i<PART_KEYS.length;i++){
				if(PART_KEYS[i] != null){
					// Example: i = 13, the background, yields {"id":1401} with no x or y; every
					// other part also gets x 0 and y 0.
					JSONObject part = new JSONObject().put("id", mBasicDataApplication.itemIndexsNum[gSexual][i]);
					if(i != BasicDataApplication.INDEX_BACKGROUND){
						part.put("x", 0).put("y", 0);
					}
					object.put(PART_KEYS[i], part);
				}
			}
			// The hair and face objects exist because the loop above added them; their colours are
			// attached afterwards.
			object.getJSONObject("hair").put("color",
					mBasicDataApplication.itemIndexsColor[gSexual][BasicDataApplication.INDEX_HAIRCOLOR]);
			object.getJSONObject("face").put("color",
					mBasicDataApplication.itemIndexsColor[gSexual][BasicDataApplication.INDEX_SKINCOLOR]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private boolean isColorType(int typeindex){
		return typeindex == BasicDataApplication.INDEX_HAIRCOLOR || typeindex == BasicDataApplication.INDEX_SKINCOLOR;
	}

	private String[] getColorValues(int typeindex){
		return typeindex == BasicDataApplication.INDEX_HAIRCOLOR ? mBasicDataApplication.HAIRCOLOR_PIC_SHOW_VALUE
				: mBasicDataApplication.SKINCOLOR_PIC_SHOW_VALUE;
	}

	/**
	 * Builds "fn(arg)" from a part and a grid position: the element id from the Index list, or a
	 * quoted '#RRGGBB' for the color tabs, from the color resource cut after "#AA".
	 */
	private String getJSFunParam(int curTypeIndex, int curElemindex){
		// Example: the male hair tab at position 1 gives the hair function name followed by (102);
		// a colour resource read as "#ff123456" gives ('#123456').
		String sJsFun = getResources().getString(mBasicDataApplication.ALL_PART_JSFUN2[curTypeIndex]);
		// For a colour tab this first holds the colour resource id from the Index list, which the
		// branch below replaces.
		String sParam = String.valueOf(listAllTypeElemIndex.get(curTypeIndex).get(curElemindex));
		if(isColorType(curTypeIndex)){
			String sColor = getResources().getString(listAllTypeElemShow.get(curTypeIndex).get(curElemindex));
			sParam = "'#" + sColor.substring(3) + "'";
		}
		return sJsFun + "(" + sParam + ")";
	}

	/**
	 * Copies the sex's default ids and colors into the live arrays.
	 */
	public void InitElement(){
		// Covers all 17 slots, including the transform slot and the slots setDefaults left at 0 or
		// null, so nothing from an earlier edit of this sex survives.
		for(int i=0;i<=BasicDataApplication.LAST_INDEX;i++){
			mBasicDataApplication.itemIndexsNum[gSexual][i] = mBasicDataApplication.itemIndexsNumInit[gSexual][i];
			mBasicDataApplication.itemIndexsColor[gSexual][i] = mBasicDataApplication.itemIndexsColorInit[gSexual][i];
		}
	}

	/**
	 * Single click handler for every button and overlay registered in InitUI.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnBackIndex:
			// Returns REQBACK_CODE to the caller with an empty result intent.
			EditorActivity.this.setResult(BasicData.REQBACK_CODE,new Intent());
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.btnSave:
			mWebview.loadUrl("javascript:cleanHalo()");//webview清除光环
			//等js清理光环后再保存
			mHandler.sendEmptyMessageDelayed(MSG_SAVE_IMAGE, 100);
			// The record is added at once, from the state at click time.
			mHandler.sendEmptyMessage(MSG_EDIT_RECORD1);
			break;
		case R.id.btnShare:
			if(!isSharing){
				isSharing = true;
				mWebview.loadUrl("javascript:cleanHalo()");//webview清除光环
				// The 100 ms delay lets the page run cleanHalo before MSG_SHARE captures it.
				mHandler.sendEmptyMessageDelayed(MSG_SHARE, 100);
			}
			break;
		case R.id.btnSettings:
			mViewSettings.setVisibility(View.VISIBLE);
			break;
		case R.id.relativelayout_settings:
		case R.id.button_settings_close:
			// A tap on the panel itself closes it, like the close button.
			mViewSettings.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_settings_userlearn:
			mViewSettings.setVisibility(View.INVISIBLE);
			relativelayoutUserLearn.setVisibility(View.VISIBLE);
			break;
		case R.id.relativelayout_userlearn:
			relativelayoutUserLearn.setVisibility(View.GONE);
			break;
		case R.id.button_settings_soundswitch:
			BasicData.isSoundOn = !BasicData.isSoundOn;
			mButtonSettingsSoundS.setBackgroundResource(BasicData.isSoundOn ?
					R.drawable.bt_settings_soundswitch_on : R.drawable.bt_settings_soundswitch_off);
			// Persisted, so the setting survives restarts.
			editor.putInt("SwitchSoundOn", BasicData.getSoundSwitch());
			editor.commit();
			break;
		}
	}

	/**
	 * The WebView's drawing cache cropped to a centered square whose side is the height, as
	 * EditorActivity2 captures it. Width must be at least height.
	 */
	private Bitmap getWebviewBitmap(){
		mWebview.setDrawingCacheEnabled(true);
		// Example: a 1080 x 720 cache gives a 720 x 720 square starting at x = 180.
		int bitWidth = mWebview.getDrawingCache().getWidth();
		int bitHeight = mWebview.getDrawingCache().getHeight();
		Bitmap webview_bitmap = Bitmap.createBitmap(mWebview.getDrawingCache(),
				(bitWidth - bitHeight)/2, 0, bitHeight, bitHeight, null, false);
		mWebview.setDrawingCacheEnabled(false);
		return webview_bitmap;
	}

	/**
	 * The external storage path plus appname when mounted, otherwise the app's private files dir.
	 */
	public String getSDPath(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString()+"/"+appname;
		}
		return getFilesDir().getPath();
	}

	/**
	 * Writes the captured picture as a PNG under getSDPath(), named by the current milliseconds,
	 * tells the media scanner, toasts the path and returns 0. Without external storage it only
	 * toasts and returns 2; a failed write returns 1.
	 */
	public int savePicture(){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ShowToast(ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_SDCARD_UNINSTALL));
			return 2;
		}
		String strFileName = appname+System.currentTimeMillis()+".png";
		String strPath = getSDPath();
		try {
			Bitmap bitmap = getWebviewBitmap();
			// If the directory cannot be made, the stream below throws and the method returns 1.
			new File(strPath).mkdirs();
			File imageFile = new File(strPath + "/" + strFileName);
			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				// PNG is lossless, so the quality argument of 50 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.flush();
			} finally {
				// Closed even when compress or flush throws; the exception still reaches the outer
				// catch.
				fos.close();
			}
			// The media scan makes the new file visible to gallery apps.
			Intent imgIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			imgIntent.setData(Uri.fromFile(imageFile));
			sendBroadcast(imgIntent);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		ShowToast(getResources().getString(R.string.picture_path)+strPath+"/"+strFileName);
		return 0;
	}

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

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView only when this activity's onPause paused it.
		if(isOnPause && mWebview != null){
			mWebview.onResume();
			isOnPause = false;
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mWebview != null){
			mWebview.onPause();
			isOnPause = true;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listGridViews.clear();
		mViewPager = null;
		if(mWebview != null){
			// The WebView is taken out of its layout and emptied before destroy is called on it.
			relativelayoutWebview.removeView(mWebview);
			mWebview.removeAllViews();
			mWebview.destroy();
		}
		// Frees the save sound that InitDevice loaded.
		sp_save.release();
	}

	/**
	 * Decodes once per resource id and caches the result under the id's decimal string.
	 */
	public Bitmap readBitMap(int resId){
		Bitmap bitmap = BitmapCacheLru.get(String.valueOf(resId));
		if(bitmap == null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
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
	 * One adapter per part tab; list holds the cell resource ids.
	 */
	public class GridViewSimpleAdapter extends BaseAdapter {
		Context mcontext;
		private List<Integer> list;
		/**
		 * Stays 0 until setTypeIndex, which InitOp calls right after construction.
		 */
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

		public void setTypeIndex(int mTypeIndex) {
			typeindex = mTypeIndex;
		}

		/**
		 * Reuses convertView; a newly inflated cell gets the height heightdp_griditem. The
		 * selected cell is green.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated cell gets the fixed height; a reused one already has it.
			View localView = convertView;
			if (localView == null) {
				localView = LayoutInflater.from(mcontext).inflate(R.layout.tab_griditem, null);
				localView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						EditorActivity2.dip2px(EditorActivity.this,heightdp_griditem)));
			}
			boolean selected;
			ImageView mItemImage = (ImageView)localView.findViewById(R.id.itemimage);
			if(isColorType(typeindex)){
				// The "select" cell is green exactly when the stored color is none of the presets.
				String[] values = getColorValues(typeindex);
				String colorvalue = mBasicDataApplication.itemIndexsColor[gSexual][typeindex];
				// Example: a stored "#123456" matches no preset, so only the last cell, "select",
				// is green.
				selected = values[position].equals("select") ? !Arrays.asList(values).contains(colorvalue)
						: values[position].equals(colorvalue);
				mItemImage.setBackgroundResource(list.get(position));
			}else{
				// The Integer from the list is unboxed because the other side is an int, so this
				// compares values, not references.
				selected = listAllTypeElemIndex.get(typeindex).get(position)
						== mBasicDataApplication.itemIndexsNum[gSexual][typeindex];
				// Colour cells show the colour resource as their background; image cells are
				// decoded once and shared through readBitMap.
				mItemImage.setImageBitmap(readBitMap(list.get(position)));
			}
			localView.setBackgroundResource(selected ? R.color.gridview_selected_green : R.color.white);
			return localView;
		}
	}

	/**
	 * Shows a fixed list of prebuilt grid views, adding and removing them as the pager asks.
	 */
	private class MyPageAdapter extends PagerAdapter {
		private List<View> list = null;

		public void setViewList(List<View> list) {
			this.list = list;
		}

		/**
		 * The grid views stay in the list, so a page that is removed here is added back unchanged
		 * later.
		 */
		@Override
		public void destroyItem(View view, int position, Object arg2) {
			((ViewPager) view).removeView(list.get(position));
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
			((ViewPager) view).addView(list.get(position));
			// Returns the view itself as the page key, which isViewFromObject compares by
			// identity.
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
	}

	/**
	 * Scrolls the tab strip so the given tab sits centered, after layout.
	 */
	private void animateToTab(int position) {
		final View tabView = listTabIndicators.get(position);
		// Drops a scroll that is still waiting, so rapid page changes end on the last tab.
		if (mTabSelector != null) {
			mHorizontalScrollView.removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Example: tab left 702, strip width 1080 and tab width 234 give 702 - 423 = 279.
				final int scrollPos = tabView.getLeft()
						- (mHorizontalScrollView.getWidth() - tabView.getWidth()) / 2;
				mHorizontalScrollView.smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		// Posted rather than run at once, so the tab's position and the strip's width are read on
		// a later pass of the main loop.
		mHorizontalScrollView.post(mTabSelector);
	}
}
