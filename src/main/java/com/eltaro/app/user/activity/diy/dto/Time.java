package com.eltaro.app.user.activity.diy.dto;

/**
 * One entry of the date and hour wheels: its text and the year, day and hour it stands for.
 */
public class Time {

	private int year;
	private int day;
	private int hour;
	private String str;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
