/*
 * Bridge object that the page calls as myjsobj. Each method turns a page call into a Message on
 * the Handler given at construction, with any record id placed in the bundle under "id". Page
 * calls arrive on a WebView thread, so posting them is what moves the work onto the handler's
 * thread.
 */
package com.cynoria.myoface;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * js和Android对象交互
 */
public class JavaScriptObject {
    String LOG_TAG = getClass().getSimpleName();
    Context mContext = null;
    Handler mHandler = null;

    public JavaScriptObject(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @JavascriptInterface
    public void setPosition(int position){
        Message msg = mHandler.obtainMessage();
        // Any other position sends the message with what left at 0, as obtainMessage returns it.
        if (position == 0){
            msg.what = EditorActivity2.MSG_CHANGE_POSITION_0;
        }else if (position == 1)
        {
            msg.what = EditorActivity2.MSG_CHANGE_POSITION_1;
        }
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void editRecord(String sId){
        Log.e(LOG_TAG, "editRecord:"+sId);
        // A non-numeric sId throws NumberFormatException before any message is sent.
        int id = Integer.valueOf(sId);
        Message msg = mHandler.obtainMessage();
        msg.what = HistroyActivity.MSG_EDIT_RECORD;

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void delRecord(String sId){
        int id = Integer.valueOf(sId);
        Message msg = mHandler.obtainMessage();
        msg.what = 2;

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }


}
