/*
 * Maps an error code to a fixed message in Chinese or English; getErrorMsg picks the table by a
 * language constant, and codes outside 0 to 4 get a generic unknown-error text.
 */
package com.cynoria.myoface;

public class ErrorMsg {
	
	public static final int ERR_NO_ERROR = 0;
	public static final int ERR_NET_UNCONNECTED = 1;
	public static final int ERR_SDCARD_UNINSTALL = 2;
	public static final int ERR_WX_NO_INSTALL = 3;
	public static final int ERR_NO_PICTURE = 4;

	public static final int CHINESE = 0;	
	public static final int ENGLISH = 1;
	
	public static String getErrorMsgEn(int errorCode){
		String err_msg = "";
		// Each case assigns once and breaks; any code not listed falls through to the default
		// text.
		switch (errorCode){
		
			case ERR_NO_ERROR:
				err_msg = "Success.";
				break;
				
			case ERR_NET_UNCONNECTED:
				err_msg = "Can not connect Internet.";
				break;
				
			case ERR_SDCARD_UNINSTALL:
				err_msg = "Please install SD Card.";
				break;
				
			case ERR_WX_NO_INSTALL:		
				err_msg = "Please install WeChart.";
				break;
				
			case ERR_NO_PICTURE:		
				err_msg = "No Picture.";
				break;
				
			default:
				err_msg = "Unkowned Error.";
				break;
		}
		
		return err_msg;
		
	}
	
	public static String getErrorMsgCh(int errorCode){
		String err_msg = "";
		switch (errorCode){
		
			case ERR_NO_ERROR:
				err_msg = "成功!";
				break;
				
			case ERR_NET_UNCONNECTED:
				err_msg = "网络为链接!";
				break;
				
			case ERR_SDCARD_UNINSTALL:
				err_msg = "未插入SD卡!";
				break;
				
			case ERR_WX_NO_INSTALL:		
				err_msg = "未安装微信!";
				break;
				
			case ERR_NO_PICTURE:		
				err_msg = "没有相片！";
				break;
				
			default:
				err_msg = "未知错误!";
				break;
		}
		
		return err_msg;
		
	}
	
	public static String getErrorMsg(int lan ,int errorCode){
		
		String ret = "";
		
		// Only CHINESE (0) and ENGLISH (1) are recognised; any other language value yields a fixed
		// English notice whatever the error code.
		if(lan == CHINESE){
			ret = getErrorMsgCh(errorCode);
		}else if(ENGLISH == lan){
			ret = getErrorMsgEn(errorCode);
		}else{
			ret = "Unkown Language.";
		}
		
		return ret;
		
	}
	
}
