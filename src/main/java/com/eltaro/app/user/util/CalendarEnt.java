package com.eltaro.app.user.util;

import android.view.View;

import java.util.Calendar;

/**
 * One day of the date strip: its date and its view.
 */
public class CalendarEnt {

	private Calendar date;
	private View view;

	public CalendarEnt(Calendar date, View view) {
		this.date = date;
		this.view = view;
	}

	public Calendar getDate() {
		return date;
	}

	public View getView() {
		return view;
	}
}
