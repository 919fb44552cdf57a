/*
 * Shows the saved records as a list drawn by a local HTML page in a WebView, and opens an editor
 * for the record the page picks. onCreate loads historyList.html, and when the page finishes
 * loading, mHandler pushes the records from the record helper into the page's initHistoryList and
 * later hides the loading overlay. JavaScriptObject forwards page calls to mHandler. An edit
 * request opens EditorActivity or EditorActivity2 for a result, and a REQBACK_CODE result pushes
 * the list again. If WebView setup throws, the handler repeats it once after a delay.
 */
package com.cynoria.myoface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check on the addJavascriptInterface calls in onCreate and in the retry case of
 * mHandler.
 */
@SuppressLint("JavascriptInterface")
public class HistroyActivity extends Activity implements View.OnClickListener{

    private Button btnGetBack;
    private LinearLayout ll;

    private String LOG_TAG = "MYOFace";

    private WebView mWebview;

    /**
     * Both lists are filled in onCreate in the same fixed order of 16 categories, so position i
     * refers to the same category in each list.
     */
    private List<List<Integer>> listAllTypeElemShow = new ArrayList<List<Integer>>();
    private List<List<Integer>> listAllTypeElemIndex = new ArrayList<List<Integer>>();

    /**
     * Overlay shown while the page loads. Only the MSG_STOP_SHOW_LOADING case hides it.
     */
    private RelativeLayout relativelayoutLoading;

    /**
     * Set in onCreate from getApplication. It supplies the element arrays and the record helper
     * that holds the history records.
     */
    private BasicDataApplication mBasicDataApplication = null;

    /**
     * onPause sets this only when a WebView exists, so onResume resumes the WebView only after it
     * was paused. The first onResume after onCreate skips it.
     */
    private boolean isOnPause = false;

    int mSexual = 0;

    /**
     * JavaScriptObject posts to this handler. It uses MSG_EDIT_RECORD and EditorActivity2's
     * MSG_CHANGE_POSITION_0 and MSG_CHANGE_POSITION_1 by name but 2 as a literal, so renumbering
     * these changes what its messages do here.
     */
    public static final int MSG_START_INIT_HEADEDIT = 0;
    public static final int MSG_EDIT_RECORD = 1;
    public static final int MSG_STOP_SHOW_LOADING = 2;
    public static final int MSG_START_INIT_WEBVIEW_ERR = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        btnGetBack = (Button) findViewById(R.id.btnGetBack);

        relativelayoutLoading = (RelativeLayout) findViewById(R.id.relativelayout_myoface_loading);

        btnGetBack.setOnClickListener(this);

        mBasicDataApplication = (BasicDataApplication)getApplication();

        listAllTypeElemIndex.clear();
        listAllTypeElemShow.clear();

        // Each add copies one application array through getListByArray. A null array here would
        // throw before the WebView is set up.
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
        listAllTypeElemShow.add(getListByArray(mBasicDataApplication.QIPAO_PIC_SHOW));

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
        listAllTypeElemIndex.add(getListByArray(mBasicDataApplication.QIPAO_PIC_INDEX));

        // An exception during WebView setup does not end the screen. The catch schedules
        // MSG_START_INIT_WEBVIEW_ERR, which repeats this same setup once after
        // BasicData.mLoadingTimeRetry milliseconds.
        try
        {
            mWebview = (WebView) findViewById(R.id.webview);
            // JavaScript must be on for the page's own script and for the javascript: URLs that
            // the handler later loads to call initHistoryList.
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.setHorizontalScrollBarEnabled(false);
            mWebview.setVerticalScrollBarEnabled(false);
            mWebview.setWebChromeClient(new WebChromeClient());      //属性javascript可以设置alert
            mWebview.setWebViewClient(new WebViewClient(){
                public void onPageStarted(WebView view, String url, Bitmap favicon){
                    super.onPageStarted(view, url, favicon);
                }
                // The records are pushed through mHandler rather than here, so the push and the
                // delayed overlay hide live in one place that the retry path also uses.
                public  void onPageFinished(WebView view, String url) {
                    Message msg_init = mHandler.obtainMessage();
                    msg_init.what = MSG_START_INIT_HEADEDIT;
                    mHandler.sendMessage(msg_init);

                    super.onPageFinished(view, url);
                }
            });
            // Two names are exposed to the page: this activity as historyList, and a
            // JavaScriptObject bound to mHandler as myjsobj, through which the page's edit
            // requests arrive.
            mWebview.addJavascriptInterface(this, "historyList");
            // mHandler is an instance-field initializer, so it already exists when onCreate passes
            // it here.
            mWebview.addJavascriptInterface(new JavaScriptObject(this, mHandler), "myjsobj");
            mWebview.loadUrl("file:///android_asset/historyList.html");
            mWebview.reload();

        }catch(Exception ex){
            ex.printStackTrace();
            //retry (msg)
            Message msg_init = mHandler.obtainMessage();
            msg_init.what = MSG_START_INIT_WEBVIEW_ERR;
            mHandler.sendMessageDelayed(msg_init, BasicData.mLoadingTimeRetry);
        }

        // Counts entries to this screen in Umeng analytics under the event id EnterHistoryPage.
        MobclickAgent.onEvent(this, "EnterHistoryPage");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetBack:
                Intent backIt = new Intent();
                // REQBACK_CODE tells the caller to refresh; this screen also reads it in
                // onActivityResult for the same purpose.
                setResult(BasicData.REQBACK_CODE, backIt);
                finish();
                // Called right after finish, so the closing uses the slide-right pair. This
                // reverses the in_from_right and out_to_left pair used when an editor is opened.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
            if (isOnPause){
                if (mWebview != null)
                    mWebview.onResume();
                isOnPause = false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Together with MobclickAgent.onPause, this marks the span of the visible session for
        // Umeng analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            if (mWebview != null){
                // Pausing the WebView stops its page work while the screen is hidden, and the flag
                // lets onResume undo it.
                mWebview.onPause();
                isOnPause = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQBACK_CODE from an editor means a record may have changed, so the list is rebuilt.
        // List.toString joins the JSONObjects into a JS array literal. Two records give
        // "javascript:initHistoryList([{...}, {...}])", and no records give "initHistoryList([])".
        if (resultCode == BasicData.REQBACK_CODE){

            //refresh history list
            List<JSONObject> listJSON = mBasicDataApplication.getRecordHelper().getList();
            String url_init = "javascript:initHistoryList(" + listJSON + ")";
            mWebview.loadUrl(url_init);
        }
    }

    /**
     * Copies an Integer array into a new ArrayList in the same order. {3, 1} gives [3, 1], an
     * empty array gives an empty list, and a null array throws NullPointerException at
     * shows.length.
     */
    private List<Integer> getListByArray(Integer[] shows){
        List<Integer> ret = new ArrayList<Integer>();
        for (int i=0; i<shows.length; i++){
            ret.add(shows[i]);
        }
        return ret;
    }

    private void ShowToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

    }

    /**
     * Long, centred toast for errors, unlike ShowToast's short one at the bottom. It is used when
     * the WebView retry also fails.
     */
    private void ShowToastForErrTips(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 消息处理
     */
    Handler mHandler = new Handler(){
        // The no-argument Handler constructor runs during construction of the activity, so this
        // handler uses the main thread's looper. Every case below therefore runs on the main
        // thread, where the view and WebView calls belong.
        @Override
        public void handleMessage(Message msg) {
            int id;
            switch(msg.what){
                case MSG_START_INIT_HEADEDIT:

                    // The records are read fresh each time the page reports a finished load, so
                    // each push shows the helper's list as it is at that moment.
                    List<JSONObject> listJSON = mBasicDataApplication.getRecordHelper().getList();

                    String url_init = "javascript:initHistoryList(" + listJSON + ")";


                    mWebview.loadUrl(url_init);

                    // The overlay hide is a fixed delay of BasicData.mLoadingTimeHistory
                    // milliseconds after the push, not a signal from the page.
                    Message msg_start = mHandler.obtainMessage();
                    msg_start.what = MSG_STOP_SHOW_LOADING;
                    mHandler.sendMessageDelayed(msg_start, BasicData.mLoadingTimeHistory);
                    break;

                case MSG_EDIT_RECORD:

                    // The id comes from the bundle that JavaScriptObject.editRecord builds. A
                    // negative id ends handling here, before super.handleMessage.
                    id = msg.getData().getInt("id");

                    if (id < 0)
                        return ;

                    // Records read below hold count, the number of people (1 uses personTagA, 2
                    // adds personTagB), and type, which picks the editor and its mode.
                    JSONObject json = mBasicDataApplication.getRecordHelper().getJSONObjectById(id);

                    try{
                        JSONObject person = null;
                        JSONObject person1 = null;
                        JSONObject person2 = null;

                        int count = json.getInt("count");
                        int type = json.getInt("type");

                        // Types 1 and 2 read person, which is set only when count is 1. Types 3 to
                        // 5 read person1 and person2, which are set only when count is 2, so a
                        // record's count and type have to agree.
                        if (count == 1)
                            person = json.getJSONObject("personTagA");
                        if (count == 2){
                            person1 = json.getJSONObject("personTagA");
                            person2 = json.getJSONObject("personTagB");
                        }


                        // Types 1 and 2 open EditorActivity in edit mode, with sexualType male or
                        // female and the person's JSON passed as text.
                        if (type == 1){
                            Intent maleintent = new Intent();
                            maleintent.setClass(HistroyActivity.this,EditorActivity.class);
                            Bundle malebundle =new Bundle();
                            malebundle.putString("editType", "edit");
                            malebundle.putString("sexualType", "male");
                            malebundle.putString("person", person.toString());

                            maleintent.putExtras(malebundle);
                            // The editor's result code REQBACK_CODE is what triggers the refresh
                            // in onActivityResult.
                            startActivityForResult(maleintent, BasicData.REQUEST_CODE);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }else if (type == 2){
                            Intent femaleIntent = new Intent();
                            femaleIntent.setClass(HistroyActivity.this,EditorActivity.class);
                            Bundle femaleBundle =new Bundle();
                            femaleBundle.putString("editType", "edit");
                            femaleBundle.putString("sexualType", "female");
                            femaleBundle.putString("person", person.toString());

                            femaleIntent.putExtras(femaleBundle);
                            startActivityForResult(femaleIntent, BasicData.REQUEST_CODE);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }else if (type == 3){
                            // Types 3, 4 and 5 open EditorActivity2 with dmode "0", "1" and "2".
                            // For example, a record with count 2 and type 4 sends dmode "1", with
                            // personTagA as person1 and personTagB as person2. Any other type
                            // opens nothing.
                            Intent modeintent = new Intent();
                            modeintent.setClass(HistroyActivity.this,EditorActivity2.class);
                            Bundle modebundle =new Bundle();
                            modebundle.putString("dmode", "0");
                            modebundle.putString("editType", "edit");
                            modebundle.putString("person1", person1.toString());
                            modebundle.putString("person2", person2.toString());

                            modeintent.putExtras(modebundle);
                            startActivityForResult(modeintent, BasicData.REQUEST_CODE);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }else if (type == 4){
                            Intent modeintent = new Intent();
                            modeintent.setClass(HistroyActivity.this,EditorActivity2.class);
                            Bundle modebundle =new Bundle();
                            modebundle.putString("dmode", "1");
                            modebundle.putString("editType", "edit");
                            modebundle.putString("person1", person1.toString());
                            modebundle.putString("person2", person2.toString());

                            modeintent.putExtras(modebundle);
                            startActivityForResult(modeintent, BasicData.REQUEST_CODE);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }else if (type == 5){
                            Intent modeintent = new Intent();
                            modeintent.setClass(HistroyActivity.this,EditorActivity2.class);
                            Bundle modebundle =new Bundle();
                            modebundle.putString("dmode", "2");
                            modebundle.putString("editType", "edit");
                            modebundle.putString("person1", person1.toString());
                            modebundle.putString("person2", person2.toString());

                            modeintent.putExtras(modebundle);
                            startActivityForResult(modeintent, BasicData.REQUEST_CODE);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }catch(JSONException e){
                        // A missing count, type or personTag key throws JSONException and lands
                        // here, so no editor opens.
                        e.printStackTrace();
                    }

                    break;

                case MSG_STOP_SHOW_LOADING:
                    // GONE, unlike INVISIBLE, also frees the overlay's space in the layout.
                    relativelayoutLoading.setVisibility(View.GONE);
                    break;

                case MSG_START_INIT_WEBVIEW_ERR:
                    // Repeats onCreate's WebView setup, so a successful retry follows the same
                    // path: the page finishes, the list is pushed, and the overlay is hidden.
                    try{
                        mWebview = (WebView) findViewById(R.id.webview);
                        mWebview.getSettings().setJavaScriptEnabled(true);
                        mWebview.setHorizontalScrollBarEnabled(false);
                        mWebview.setVerticalScrollBarEnabled(false);
                        mWebview.setWebChromeClient(new WebChromeClient());      //属性javascript可以设置alert
                        mWebview.setWebViewClient(new WebViewClient(){
                            public void onPageStarted(WebView view, String url, Bitmap favicon){
                                super.onPageStarted(view, url, favicon);
                            }
                            public  void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                Message msg_init = mHandler.obtainMessage();
                                msg_init.what = MSG_START_INIT_HEADEDIT;
                                mHandler.sendMessage(msg_init);
                            }

                            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){

                            }
                        });
                        mWebview.addJavascriptInterface(HistroyActivity.this, "historyList");
                        mWebview.addJavascriptInterface(new JavaScriptObject(HistroyActivity.this, mHandler), "myjsobj");
                        mWebview.loadUrl("file:///android_asset/historyList.html");
                        mWebview.reload();

                    }catch(Exception ex){
                        // No further retry is scheduled, and nothing on this path schedules
                        // MSG_STOP_SHOW_LOADING. The user gets the long error toast.
                        ex.printStackTrace();
                        ShowToastForErrTips("\u676f\u5177\u2299\ufe4f\u2299\u2016\u2223 \u4f60\u7684\u624b\u673a\u4e0d\u7231\u6211\uff0c\u9875\u9762\u6253\u4e0d\u5f00~");
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
