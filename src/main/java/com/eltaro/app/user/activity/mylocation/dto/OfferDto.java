/*
 * Models one city-list row as an id and a name, and builds rows from two preference strings and a
 * city string-array resource. The id carries the row's role: -1 means no current city is stored, 0
 * means a stored current city, 1 means a service city, and 2 means a service city equal to the
 * saved selection. list puts the current-location row first and the cities after it in resource
 * order, and the static savers write a key only when CheckUtil.isNull rejects the city.
 */
package com.eltaro.app.user.activity.mylocation.dto;

import android.content.Context;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.Preference;

import java.util.ArrayList;
import java.util.List;

public class OfferDto {
	private long id;
	private String name;

	public OfferDto() {
	}

	public OfferDto(int id, String name) {
		this.id = id;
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
	 * Fills this instance rather than a new one and returns it, so the caller gets the object it
	 * called on.
	 */
	public OfferDto curLoction(Context context) {
		String curLocation = Preference.instance(context).getString("CURLOCATION");
		if (CheckUtil.isNull(curLocation)) {
			this.id = -1;
			this.name = "正在定位";
		} else {
			this.id = 0;
			this.name = curLocation;
		}
		return this;
	}

	public List<OfferDto> offer(Context context) {
		String selLocation = Preference.instance(context).getString("SELlOCATION");
		List<OfferDto> list = new ArrayList<OfferDto>();
		String[] strArr = context.getResources().getStringArray(R.array.offer_city_arr);
		for (String s : strArr) {
			// Every array entry that matches ignoring case gets id 2, so two entries differing
			// only in case would both be checked.
			if (selLocation.equalsIgnoreCase(s)) {
				OfferDto temp = new OfferDto(2, s);
				list.add(temp);
			} else {
				OfferDto temp = new OfferDto(1, s);
				list.add(temp);
			}
		}
		return list;
	}

	public List<OfferDto> list(Context context) {
		List<OfferDto> list = offer(context);
		// Inserting at index 0 shifts the cities to positions 1 through n, which the activity's
		// header layout expects.
		list.add(0, curLoction(context));
		return list;
	}

	public static void saveCurLocation(Context context, String city) {
		if (!CheckUtil.isNull(city)) {
			Preference.instance(context).putString("CURLOCATION", city);
		}
	}

	public static void saveSelLocation(Context context, String city) {
		if (!CheckUtil.isNull(city)) {
			Preference.instance(context).putString("SELlOCATION", city);
		}
	}
}
