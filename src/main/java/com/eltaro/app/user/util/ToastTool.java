/*
 * Turns numeric state codes into messages and shows them as long toasts. The code-to-text map is a
 * JSON object read once from the preference key RECODE and cached in a static field.
 */
package com.eltaro.app.user.util;

import android.app.Activity;
import android.widget.Toast;

import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastTool {
	public static final int INERROR=20000;
	public static final int NETWORKERROR=-20001;
	public static final int NULLBODY=-20002;
	public static final int ORDERNOTEXIT=15;
	public static JSONObject orderstatejson;
	public static void showToast(int state,BasicActivity mcontext){
		Toast.makeText(mcontext, getToastStr(state), Toast.LENGTH_LONG).show();
	}
	public static void showToast(int state,Activity mcontext){
		Toast.makeText(mcontext, getToastStr(state), Toast.LENGTH_LONG).show();
	}
	/**
	 * 提示
	 * @param state
	 * @return
	 */
	public static String getToastStr(int state)
	 {
		String statestr;
		// If parsing fails, the field stays null, so the next call reads and parses the preference
		// again.
		if(orderstatejson == null){
			String recode= Preference.instance(AppApplication.getAppContext()).getString("RECODE");
			try {
				orderstatejson = new JSONObject(recode);
			} catch (Exception e) {
				e.printStackTrace();
				return "解析json异常";
			}

		}
		// Keys are decimal strings: state 15 looks up "15". A missing or null key yields the
		// unknown-state text followed by the code.
		String temp = state + "";
		if(!orderstatejson.isNull(temp)){
			try {
				statestr = orderstatejson.getString(temp);
			} catch (JSONException e) {
				e.printStackTrace();
				return "获取json key异常";
			}
		} else{
			statestr="未知状态："+temp;
		}
		return statestr;
	}
}
