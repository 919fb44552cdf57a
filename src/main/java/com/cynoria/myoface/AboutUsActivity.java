/*
 * Shows a fixed about page whose only control, btnGetBack, closes it with a slide animation, and
 * reports the page to Umeng analytics twice over: as a one-off event when it is created and as a
 * visible session between onResume and onPause.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * Static page with a back button; it records an analytics event each time it opens.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener{

    private Button btnGetBack;

    private String LOG_TAG = "MYOFace";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutus);
        btnGetBack = (Button) findViewById(R.id.btnGetBack);
        btnGetBack.setOnClickListener(this);

        // Sent from onCreate, so it counts each new instance, including one the system recreates
        // after a configuration change, and not each return to the screen.
        MobclickAgent.onEvent(this, "EnterAboutUsPage");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetBack:
                finish();
                // Called after finish so the slide-to-right exit animation is used.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session covers only the time this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the session that onResume opened.
        MobclickAgent.onPause(this);
    }
}
