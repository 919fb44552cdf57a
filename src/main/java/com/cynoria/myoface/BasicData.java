package com.cynoria.myoface;

public class BasicData {
	/**
	 *	The Status Of App  
	 *
	 */
	
	public static boolean isAppNewVersion = false;
	
	/**
	 * Is Shake Switch On
	 * 
	 */
	public static boolean isShakeOn = true;
	/**
	 * Returns 1 when shake is on and 0 when it is off, matching what setShakeSwitch accepts.
	 */
	public static int getShakeSwitch(){
		if (isShakeOn == false) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Only exactly 1 turns shake on; 0, negative numbers and any other value turn it off.
	 */
	public static void setShakeSwitch(int switchNumber){
		if (switchNumber == 1) {
			isShakeOn = true;
		} else {
			isShakeOn = false;
		}
	}
	
	/**
	 * Is Sound Switch On
	 * 
	 */
	public static boolean isSoundOn = true;
	public static int getSoundSwitch(){
		if (isSoundOn == false) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Follows the same rule as setShakeSwitch: only 1 turns sound on, and any other value turns it
	 * off.
	 */
	public static void setSoundSwitch(int switchNumber){
		if (switchNumber == 1) {
			isSoundOn = true;
		} else {
			isSoundOn = false;
		}
	}
	
	/**
	 * Loading Time
	 * 
	 */
	public static int mLoadingTimeSingle = 1000;
	public static int mLoadingTimeDouble = 2000;
	public static int mLoadingTimeHistory = 1000;
	public static int mLoadingTimeRetry = 5000;
	
	/**
	 * To tag Editor why enter
	 */
	public static boolean isNeverEnterEditorActivity = false;
	public static boolean isNeverEnterEditorActivity2 = false;
	
	/**
	 *	The request code and request back code for mainactivity called editoractivity 
	 *  REQUEST_CODE can nor be the same with REQBACK_CODE!!!!!!!!!!!!!!!!!!
	 */
	public static final int REQUEST_CODE = 1;
	/**
	 * ChooseDoubleModeActivity returns this value through setResult when the user goes back, so it
	 * must differ from REQUEST_CODE.
	 */
	public static final int REQBACK_CODE = 2;
	
	/**
	 *	Post message
	 */
	public static final int MSG_NET_CONNECTED_FALSE     = 101;	
	/**
	 * Message codes run from 101 to 113 with no gaps, so a new message needs an unused value.
	 */
	public static final int MSG_SDCARD_FALSE   	        = 102;
	public static final int MSG_WX_INSTALLED_FALSE      = 103;
	public static final int MSG_RECORDING_TOO_SHORT		= 104;
	public static final int MSG_START_SHOW_SENDING 		= 105;
	public static final int MSG_STOP_SHOW_SENDING 		= 106;
	public static final int MSG_START_SHOW_SAVING 		= 107;
	public static final int MSG_STOP_SHOW_SAVING 		= 108;
	public static final int MSG_INSTAGRAM_INSTALLED_FALSE = 109;
	public static final int MSG_WHATSAPP_INSTALLED_FALSE = 110;
	public static final int MSG_LINE_INSTALLED_FALSE = 111;
	public static final int MSG_TUMBLR_INSTALLED_FALSE = 112;
	public static final int MSG_KAKAO_INSTALLED_FALSE = 113;
	/**
	 * Check Net Connected
	 */
	public static boolean isNetConnected  = false;
	
	/**
	 * Check SD Card
	 */
	public static boolean isSDCardAvailable = false;
	
	/**
	 * Check WX Installed
	 */
	public static boolean isWXInstalled = false;
	public static boolean isWBInstalled = false;

}
