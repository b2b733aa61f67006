/*
 * Sends an app-wide broadcast whose extras carry an integer code under the CODE key, plus optional
 * bundle data. MSG holds a set of such integer codes.
 */
package com.eltaro.app.user.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtil {

	public static final String MAIN = "MAIN";
	public static final String CODE = "CODE";
	public static final String MESSAGE = "MESSAGE";
	public static final String OBJECT = "OBJECT";
	
	public class MSG{
		
		public static final int NEW_SYS_NSG = 22017;
		
		public static final int NEW_CHAT_MSG = 22018;
		
		public static final int NEW_ORDER_MSG = 22019;
		
		public static final int NEW_BARRAGE = 22020;
		
		public static final int MAIN_TIMEOUT = 22021;
		
		public static final int MAIN_INDEX = 22022;
		
		public static final int USER_INFO = 22023;
		
		public static final int REBOOK = 22024;
		
		public static final int MAIN_SEDN = 22025;
	}

	public static void senMainBroadcast(Context mContext,String action,int code,Bundle mData){
		
		Intent mIntent = new Intent(action);
		if(mData == null){
			mIntent.putExtra(CODE, code);
			mIntent.putExtra(OBJECT, mData);
		}else{
			// With a bundle, the code is written into the caller's own bundle, so that bundle is
			// changed. All its entries are then copied as top-level extras rather than nested
			// under OBJECT.
			mData.putInt(CODE, code);
			mIntent.putExtras(mData);
		}
		
		mContext.sendBroadcast(mIntent);
	}
}
