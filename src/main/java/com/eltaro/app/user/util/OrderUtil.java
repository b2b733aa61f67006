/*
 * Formats prices with DecimalFormat and turns numeric order states into labels from a JSON object
 * that is parsed once from the ORDERSTATE preference and then cached.
 */
package com.eltaro.app.user.util;

import com.eltaro.app.user.application.AppApplication;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {
	
		
	/**
	 * Cached after the first successful parse; a parse failure leaves it null, so the next call
	 * tries again.
	 */
	public  static JSONObject orderstatejson= null;

	public static String getPriceStr(float price,String format){
		DecimalFormat decimalFormat=new DecimalFormat(format);
		return decimalFormat.format(price);
	}
	public static String getAgetime(int birthday){
		return "90后";
	}

	public static final String PRICE_Y0_00 = "\uffe50.00";
	public static final String PRICE_0_00 = "0.00";
	public static final String PRICE_Y0 = "\uffe50";


	
	/**
	 * The state is looked up by its decimal string, so 3 reads key "3"; an absent or null key
	 * gives a label ending in that number.
	 */
	public static String getOrderstateStr(int orderstate) {
		String int2 = Integer.toString(orderstate);
		String str = "";
		if(orderstatejson == null){
			String string = Preference.instance(AppApplication.getAppContext()).getString(
					"ORDERSTATE");
			try {
				orderstatejson = new JSONObject(string);
			} catch (JSONException e) {
				e.printStackTrace();
				return "解析json异常";
			}
		}
		if(!orderstatejson.isNull(int2)){
			try {
				str = orderstatejson.getString(int2);
			} catch (JSONException e) {
				e.printStackTrace();
				return "获取json key异常";
			}
		}else {
			return "未知状态："+int2;
		}
		return str;
	}
}
