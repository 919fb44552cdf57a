/*
 * Builds the app's home screen and sends each tap to another screen, after it records an analytics
 * event and, for the two single buttons, plays a short sound. onCreate binds the buttons, loads
 * one sound clip each into two SoundPools and reads a SharedPreferences file named "config"
 * through one editor that is kept in fields. onClick sends each control to its screen and writes
 * the sound toggle back through that editor. onActivityResult redraws the sound icon from the
 * shared BasicData.isSoundOn flag when a child screen returns. onResume, onPause and onDestroy
 * pass the lifecycle on to the analytics agent, and onDestroy also ends the whole process.
 */
package com.cynoria.myoface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

/**
 * The activity is its own click listener, so every control bound in onCreate is handled by the one
 * switch in onClick.
 */
public class StartActivity extends Activity implements View.OnClickListener {
	public String[] allFiles;
	/**
	 * Folder name appended to the external storage root by getSDPath.
	 */
	private String SCAN_PATH = "myotee";
	private String LOG_TAG = "MYOFace";
	private SoundPool sp_boy;
	private int music_boy;
	private SoundPool sp_girl;
	private int music_girl;
	private ButtonSingle btnSingleMale;
	private ButtonSingle btnSingleFemale;
	private ButtonFun btnFunDouble;
	private ButtonFun btnFunHistory;
	private ButtonFun btnFunNewproducts;
	private Button btnFeedBack;
	private ImageView imgSoundSwitch;
	private ImageView imgShare;
	private ImageView imgAboutUs;
	private RelativeLayout relativelayoutTeam;
	private RelativeLayout relativelayoutJoinUs;
	/**
	 * Starts at zero and is not read or written again in the code here.
	 */
	private long exitTime = 0;
	/**
	 * Kept in a field so the agent created in onCreate stays referenced after its sync call.
	 */
	FeedbackAgent agent;

	SharedPreferences preferences;
	/**
	 * Created once in onCreate and used by both the delayed first-launch task and the sound
	 * toggle, so onClick relies on onCreate having run first.
	 */
	SharedPreferences.Editor editor;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The custom buttons each get an idle background, an icon, a tag image and a text; the
		// pressed state only swaps the background, and for the single buttons the icon too.
		btnSingleMale = (ButtonSingle) findViewById(R.id.btnsingleMale);
		btnSingleMale.setResource(R.drawable.btnsingle_man_up_bg,
				R.drawable.btnsingle_man_up, R.drawable.btnsingle_man_tag,
				R.string.btnsingle_man_text);
		btnSingleMale.setResourcePressed(R.drawable.btnsingle_man_down_bg,
				R.drawable.btnsingle_man_down);
		btnSingleMale.setOnClickListener(this);

		btnSingleFemale = (ButtonSingle) findViewById(R.id.btnsingleFemale);
		btnSingleFemale.setResource(R.drawable.btnsingle_woman_up_bg,
				R.drawable.btnsingle_woman_up, R.drawable.btnsingle_woman_tag,
				R.string.btnsingle_woman_text);
		btnSingleFemale.setResourcePressed(R.drawable.btnsingle_woman_down_bg,
				R.drawable.btnsingle_woman_down);
		btnSingleFemale.setOnClickListener(this);

		btnFunDouble = (ButtonFun) findViewById(R.id.btnfunDouble);
		btnFunDouble.setResource(R.drawable.btnfun_up_bg,
				R.drawable.btnfun_double_tag, R.string.btnfun_double_text);
		btnFunDouble.setResourcePressed(R.drawable.btnfun_down_bg);
		btnFunDouble.setOnClickListener(this);

		btnFunHistory = (ButtonFun) findViewById(R.id.btnfunHistory);
		btnFunHistory.setResource(R.drawable.btnfun_up_bg,
				R.drawable.btnfun_history_tag, R.string.btnfun_history_text);
		btnFunHistory.setResourcePressed(R.drawable.btnfun_down_bg);
		btnFunHistory.setOnClickListener(this);

		btnFunNewproducts = (ButtonFun) findViewById(R.id.btnfunNewproducts);
		btnFunNewproducts.setResource(R.drawable.btnfun_up_bg_new,
				R.drawable.btnfun_newproducts_tag, R.string.btnfun_newproducts_text);
		btnFunNewproducts.setResourcePressed(R.drawable.btnfun_down_bg_new);
		btnFunNewproducts.setOnClickListener(this);

		// Below API 14 the new-products button is removed from the layout, yet the first-launch
		// timer further down still opens that screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			btnFunNewproducts.setVisibility(View.GONE);
		}

		btnFeedBack = (Button) findViewById(R.id.btnFeedBack);
		imgSoundSwitch = (ImageView) findViewById(R.id.imageview_soundswitch);
		// The icon is set from the shared flag, not from preferences, so it shows whatever
		// BasicData already holds when this screen is created.
		if (BasicData.isSoundOn) {
			imgSoundSwitch.setBackgroundResource(R.drawable.bt_homepage_sound_on);
		} else {
			imgSoundSwitch.setBackgroundResource(R.drawable.bt_homepage_sound_off);
		}

		imgShare = (ImageView) findViewById(R.id.imageview_homepage_share);
		relativelayoutJoinUs = (RelativeLayout) findViewById(R.id.relativelayout_joinus);
		relativelayoutTeam = (RelativeLayout) findViewById(R.id.relativelayout_team);

		btnFeedBack.setOnClickListener(this);
		imgSoundSwitch.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		relativelayoutJoinUs.setOnClickListener(this);
		relativelayoutTeam.setOnClickListener(this);

		// Each pool allows up to ten streams on the system stream; load returns a sound id that
		// onClick later passes to play.
		sp_boy = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music_boy = sp_boy.load(this, R.raw.boy, 1);
		sp_girl = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music_girl = sp_girl.load(this, R.raw.girl, 1);

		// umeng
		MobclickAgent.setDebugMode(true);
		MobclickAgent.onEvent(StartActivity.this, "EnterMainPage");

		// umeng反馈
		agent = new FeedbackAgent(this);
		agent.sync();

		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// A missing key reads as 1, so on a fresh install the new-products screen is scheduled.
		int mNeedOpenNewProductsActivity = preferences.getInt("NeedOpenNewProduct", 1);
		if (mNeedOpenNewProductsActivity == 1) {
			Handler mUiHandler = new Handler(Looper.getMainLooper());
			// Posted one second later on the main looper, so the screen opens after the home page
			// is already shown.
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is set to 0 and committed before the launch, so later starts skip
					// this block even if the new screen is closed right away.
					editor.putInt("NeedOpenNewProduct", 0);
					editor.commit();
					Intent i = new Intent(StartActivity.this, NewProductsActivity.class);
					startActivityForResult(i, 0);
				}
			}, 1000);
		}
	}

	private void CheckGuidePage() {
		try {
			// The version code of the installed package is compared with the last one stored,
			// which defaults to 0, so a first install counts as an upgrade.
			int mCurVersionCode = this.getPackageManager().getPackageInfo("com.cynoria.myoface", 0).versionCode;
			SharedPreferences preferences = this.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			int mPreVersionCode = preferences.getInt("AppVersionCode", 0);

			// Only a higher version opens the guide; the stored code is updated first, so the
			// guide shows once per upgrade.
			if (mPreVersionCode < mCurVersionCode) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("AppVersionCode", mCurVersionCode);
				editor.commit();

				Intent it = new Intent(StartActivity.this,
						GuidePageActivity.class);
				this.startActivity(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MobclickAgent.onKillProcess(StartActivity.this);
		// The process ends as soon as this activity is destroyed, so static state such as
		// BasicData.isSoundOn is lost along with it.
		System.exit(0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnFeedBack:
				MobclickAgent.onEvent(StartActivity.this, "BtnFeedBack");
				startActivity(new Intent(StartActivity.this, FeedbackActivity.class));
				break;
			case R.id.imageview_soundswitch:
				// Toggles the shared flag and its icon together so the two stay matched.
				if (BasicData.isSoundOn) {
					BasicData.isSoundOn = false;
					imgSoundSwitch.setBackgroundResource(R.drawable.bt_homepage_sound_off);
				} else {
					BasicData.isSoundOn = true;
					imgSoundSwitch.setBackgroundResource(R.drawable.bt_homepage_sound_on);
				}
				// Whatever BasicData.getSoundSwitch returns after the flip is committed under
				// "SwitchSoundOn" straight away.
				int mIsSoundOn = BasicData.getSoundSwitch();
				editor.putInt("SwitchSoundOn", mIsSoundOn);
				editor.commit();
				break;
			case R.id.imageview_homepage_share:
				// Started with request code 0; onActivityResult checks only the result code, so
				// this screen can also trigger the icon refresh.
				Intent i = new Intent(StartActivity.this, ShareAppActivity.class);
				startActivityForResult(i, 0);
				break;
			case R.id.btnsingleMale:
				MobclickAgent.onEvent(StartActivity.this, "BtnMale");
				if (BasicData.isSoundOn) {
					// Plays the loaded clip at full left and right volume, priority 0, no loop,
					// normal rate, and only while sound is on.
					sp_boy.play(music_boy, 1, 1, 0, 0, 1);
				}
				Intent maleIntent = new Intent();
				maleIntent.setClass(StartActivity.this, EditorActivity.class);
				Bundle maleBundle = new Bundle();
				// The editor reads these two extras: a new edit, plus which face type to start
				// from.
				maleBundle.putString("editType", "new");
				maleBundle.putString("sexualType", "male");
				maleIntent.putExtras(maleBundle);
				// Launched for a result so that, when the editor comes back with REQBACK_CODE, the
				// sound icon is redrawn.
				startActivityForResult(maleIntent, BasicData.REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.btnsingleFemale:
				MobclickAgent.onEvent(StartActivity.this, "BtnFemale");
				if (BasicData.isSoundOn) {
					sp_girl.play(music_girl, 1, 1, 0, 0, 1);
				}
				Intent femaleIntent = new Intent();
				femaleIntent.setClass(StartActivity.this, EditorActivity.class);
				Bundle femaleBundle = new Bundle();
				femaleBundle.putString("editType", "new");
				femaleBundle.putString("sexualType", "female");
				femaleIntent.putExtras(femaleBundle);
				startActivityForResult(femaleIntent, BasicData.REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.btnfunDouble:
				MobclickAgent.onEvent(StartActivity.this, "BtnDouble");
				Intent doubleIntent = new Intent();
				doubleIntent.setClass(StartActivity.this,
						ChooseDoubleModeActivity.class);
				startActivityForResult(doubleIntent, BasicData.REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.btnfunHistory:
				MobclickAgent.onEvent(StartActivity.this, "BtnHistory");
				Intent historyIntent = new Intent();
				historyIntent.setClass(StartActivity.this, HistroyActivity.class);
				// History and the two info screens are started without a result, so nothing they
				// change reaches onActivityResult.
				startActivity(historyIntent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.btnfunNewproducts:
				MobclickAgent.onEvent(StartActivity.this, "BtnNewproducts");
				Intent newProductsIntent = new Intent(StartActivity.this, NewProductsActivity.class);
				startActivityForResult(newProductsIntent, 0);
				break;
			case R.id.relativelayout_joinus:
				MobclickAgent.onEvent(StartActivity.this, "BtnJoinUs");
				Intent joinIntent = new Intent();
				joinIntent.setClass(StartActivity.this, JoinUsActivity.class);
				startActivity(joinIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.relativelayout_team:
				MobclickAgent.onEvent(StartActivity.this, "ImgAboutUs");
				Intent team = new Intent();
				team.setClass(StartActivity.this, AboutUsActivity.class);
				startActivity(team);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code REQBACK_CODE is handled, whatever the request code. A child screen may have
		// flipped BasicData.isSoundOn, so the icon is redrawn from that shared flag.
		if (resultCode == BasicData.REQBACK_CODE) {
			if (BasicData.isSoundOn) {
				imgSoundSwitch.setBackgroundResource(R.drawable.bt_homepage_sound_on);
			} else {
				imgSoundSwitch.setBackgroundResource(R.drawable.bt_homepage_sound_off);
			}
		}
	}

	/**
	 * Returns a path under external storage when media is mounted, otherwise the app's internal
	 * files folder; the folder is neither checked nor created here.
	 */
	public String getSDPath() {

		File sdDir = null;

		boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (hasSDCard) {
			sdDir = Environment.getExternalStorageDirectory();
			return sdDir.toString() + "/" + SCAN_PATH;
		} else {
			return getFilesDir().getPath();
		}
	}

	private void ShowToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Shows the toast centred horizontally at the bottom of the screen with no offset.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is given each resume and pause so it can time how long this screen
		// is used.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
