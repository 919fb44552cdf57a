/*
 * Splash screen. A background thread waits two seconds, copies switches stored in the config
 * preferences into BasicData's static fields, and then finishes itself after opening the next
 * screen. It opens GuidePageActivity when the installed versionCode is above the one last stored,
 * and StartActivity otherwise. The stored code is updated before the guide opens, so the guide
 * appears once per versionCode increase. onDestroy interrupts the thread and releases the
 * SoundPool created in onCreate.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

public class LoadingPageActivity extends Activity {

    private SoundPool sp_loading;
    private int music_loading;
    private Thread mWaitThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading_page);

        // Allows up to 10 streams at once on the system audio stream. onDestroy releases it.
        sp_loading = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // Runs off the UI thread so the wait does not block drawing; startActivity and finish are
        // called from this thread. onDestroy interrupts the wait, so a splash left early opens
        // nothing.
        mWaitThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The two sleeps add up to 2000 ms before any preference is read.
                    Thread.sleep(1200);

                    Thread.sleep(800);

                    SharedPreferences preferences  = getSharedPreferences("config",MODE_PRIVATE);

                    // A missing key reads as 1, so on a fresh install both never-entered flags
                    // start true. Any other stored value makes them false.
                    int mIsNeverEnteredEditorActivity = preferences.getInt("NeverEnteredEditorActivity", 1);
                    if (mIsNeverEnteredEditorActivity == 1)
                        BasicData.isNeverEnterEditorActivity = true;
                    else
                        BasicData.isNeverEnterEditorActivity = false;

                    int mIsNeverEnteredEditorActivity2 = preferences.getInt("NeverEnteredEditorActivity2", 1);
                    if (mIsNeverEnteredEditorActivity2 == 1)
                        BasicData.isNeverEnterEditorActivity2 = true;
                    else
                        BasicData.isNeverEnterEditorActivity2 = false;

                    //是否开启声音
                    int mIsSoundOn = preferences.getInt("SwitchSoundOn", 1);
                    // When unset, sound defaults to on (1) and shake to off (0). Both values are
                    // handed to BasicData as stored.
                    BasicData.setSoundSwitch(mIsSoundOn);

                    //设置摇一摇
                    int mIsShakeOn = preferences.getInt("SwitchShakeOn", 0);
                    BasicData.setShakeSwitch(mIsShakeOn);

                    //比对版本号
                    int mCurVersionCode = getPackageManager().getPackageInfo("com.cynoria.myoface", 0).versionCode;

                    // An absent AppVersionCode reads as 0, so any installed versionCode above 0
                    // counts as new on the first launch.
                    int mPreVersionCode = preferences.getInt("AppVersionCode", 0);

                    if (mPreVersionCode < mCurVersionCode)
                        BasicData.isAppNewVersion = true;
                    else
                        BasicData.isAppNewVersion = false;

                    if (BasicData.isAppNewVersion){
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("AppVersionCode", mCurVersionCode);
                        // commit blocks until the write is done, and this runs on the wait thread,
                        // not the UI thread.
                        editor.commit();

                        // Cleared right after use, so code that later reads
                        // BasicData.isAppNewVersion sees false, even on the launch that opened the
                        // guide.
                        BasicData.isAppNewVersion = false;
                        Intent it = new Intent(LoadingPageActivity.this, GuidePageActivity.class);
                        startActivity(it);
                        finish();
                    }else{
                        Intent it = new Intent(LoadingPageActivity.this, StartActivity.class);
                        startActivity(it);
                        finish();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mWaitThread.start();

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
        mWaitThread.interrupt();
        sp_loading.release();
    }
}
