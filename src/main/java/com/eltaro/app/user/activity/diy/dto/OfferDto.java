/*
 * Builds the list of selectable cities from the offer_city_arr resource and marks each entry by
 * its id: -1 while no current location is stored, 0 for the stored current location, 2 for the
 * stored selected city and 1 for every other city. Both locations persist through Preference under
 * the keys CURLOCATION and SELlOCATION. The two static save methods write them, and curLoction and
 * offer read them back.
 */
package com.eltaro.app.user.activity.diy.dto;

import android.content.Context;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  仅用于提供可以叫钟的地区
 *
 */
public class OfferDto {
	private long id;
	private String name;
	public OfferDto(){}
	public OfferDto(int id ,String name){
		this.id =id;
		this.name = name;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Overwrites this object's own fields and returns it, so list() puts this same instance at
	 * index 0.
	 */
	public OfferDto curLoction(Context context){
		String curLocation = Preference.instance(context).getString("CURLOCATION");
		if(CheckUtil.isNull(curLocation)){
			this.id = -1;
			this.name = "正在定位";
		}else{
			this.id = 0;
			this.name = curLocation;
		}

		return this;
		
	}
	
	public List<OfferDto> offer(Context context){
		String selLocation = Preference.instance(context).getString("SELlOCATION");
		List<OfferDto> list = new ArrayList<OfferDto>();
		String[] strArr = context.getResources().getStringArray(R.array.offer_city_arr);
		for (String s : strArr) {
			OfferDto od ;
			// The match ignores case: with cities A, B and C and B selected, the ids come out 1,
			// 2, 1.
			if(s.equalsIgnoreCase(selLocation)){
				od = new OfferDto(2,s);
				list.add(od);
			}else {
				od = new OfferDto(1,s);
				list.add(od);
			}
		}
		return list;
	}
	
	
	public List<OfferDto> list(Context context){
		List<OfferDto>  list =offer(context);
		list.add(0,curLoction(context));
		return list;
	}
	
	public static void saveCurLocation(Context context,String city){
		if(!CheckUtil.isNull(city)){
			Preference.instance(context).putString("CURLOCATION", city);
		}
	}
	
	public static void saveSelLocation(Context context,String city){
		if(!CheckUtil.isNull(city)){
			Preference.instance(context).putString("SELlOCATION", city);
		}
	}
}
