/*
 * Builds and redraws a strip of day cells, each an inflated item_date view paired with its
 * Calendar in a CalendarEnt. getRootDates creates ten cells through getCalendarEnt, while
 * getPreDate and getNextDate shift a cell's date in place and redraw its view. Cells dated after
 * curDate get the white style and all others the grey one, and getWeeksName shows the today label
 * when a date falls on curDate's day.
 */
package com.eltaro.app.user.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;

import java.util.Calendar;
import java.util.LinkedList;

public class CalendarUtil {
	private static String[] weeks = new String[] { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六", "今天" };
	private static String[] weeks_total = new String[] { "星期日", "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六", "今天" };
	/**
	 * Set once at class load with its time of day and shared by every method; it does not advance
	 * on its own.
	 */
	public static Calendar curDate = Calendar.getInstance();

	/**
	 * Returns days -5 through +4 in date order with today at index 5: days 0 to +4 are appended,
	 * then -1 to -5 are each inserted at the front. Each day takes a fresh Calendar because its
	 * CalendarEnt keeps that object.
	 */
	public static LinkedList<CalendarEnt> getRootDates(Context context,
			int wgw, int height) {
		LinkedList<CalendarEnt> list = new LinkedList<CalendarEnt>();

		Calendar c = Calendar.getInstance();
		list.add(getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		list.add(getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		list.add(getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, 3);
		list.add(getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, 4);
		list.add(getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		list.add(0, getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, -2);
		list.add(0, getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, -3);
		list.add(0, getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, -4);
		list.add(0, getCalendarEnt(context, c, wgw, height));

		c = Calendar.getInstance();
		c.add(Calendar.DATE, -5);
		list.add(0, getCalendarEnt(context, c, wgw, height));

		return list;
	}

	/***
	 * 将日期向前移动10天并刷新视图
	 */
	public static CalendarEnt getPreDate(CalendarEnt ce) {
		// Changes the entry's own Calendar and reuses its view; ten equals the cell count from
		// getRootDates, so shifting every cell gives the previous ten days.
		ce.getDate().add(Calendar.DATE, -10);
		View view = ce.getView();
		TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvWeek.setText(getWeeksName(ce.getDate()));
		tvDate.setText(Integer.toString(ce.getDate().get(Calendar.DATE)));
		if (curDate.compareTo(ce.getDate()) < 0) {// 白色
			view.setBackgroundResource(R.drawable.ksyy_rl_kx);
			tvWeek.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			tvDate.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		} else {// 灰色
			view.setBackgroundResource(R.drawable.ksyy_rl_zq);
			tvWeek.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			tvDate.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		return ce;
	}

	/***
	 * 将日期向后移动10天并刷新视图
	 */
	public static CalendarEnt getNextDate(CalendarEnt ce) {
		// Forward counterpart of getPreDate: a cell on the 3rd moves to the 13th.
		ce.getDate().add(Calendar.DATE, 10);
		View view = ce.getView();
		TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvWeek.setText(getWeeksName(ce.getDate()));
		tvDate.setText(Integer.toString(ce.getDate().get(Calendar.DATE)));
		if (curDate.compareTo(ce.getDate()) < 0) {// 白色
			view.setBackgroundResource(R.drawable.ksyy_rl_kx);
			tvWeek.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			tvDate.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		} else {// 灰色
			view.setBackgroundResource(R.drawable.ksyy_rl_zq);
			tvWeek.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			tvDate.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		return ce;
	}

	/**
	 * Changes and returns the same Calendar; the millisecond field keeps its value.
	 */
	public static Calendar getDate000(Calendar d) {
		d.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH),
				d.get(Calendar.DATE), 0, 0, 0);
		return d;
	}

	/**
	 * 获取周几
	 * 
	 * @param d
	 * @return
	 */
	public static String getWeeksName(Calendar d) {
		if (curDate.get(Calendar.YEAR) == d.get(Calendar.YEAR)
				&& curDate.get(Calendar.MONTH) == d.get(Calendar.MONTH)
				&& curDate.get(Calendar.DATE) == d.get(Calendar.DATE)) {
			return weeks[7];
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday, 4, picks index 3;
		// index 7 is reserved for today.
		return weeks[(d.get(Calendar.DAY_OF_WEEK) - 1) % 7];
	}

	public static String getWeeksNameTotal(Calendar d) {
		if (curDate.get(Calendar.YEAR) == d.get(Calendar.YEAR)
				&& curDate.get(Calendar.MONTH) == d.get(Calendar.MONTH)
				&& curDate.get(Calendar.DATE) == d.get(Calendar.DATE)) {
			return weeks_total[7];
		}
		return weeks_total[(d.get(Calendar.DAY_OF_WEEK) - 1) % 7];
	}

	/**
	 * Reads epoch milliseconds in the default time zone.
	 */
	public static String getWeeksNameTotal(long time) {
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(time);
		return getWeeksNameTotal(d);
	}

	public static CalendarEnt getCalendarEnt(Context context, Calendar c,
			int wgw, int height) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_date,
				null);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(wgw, height);
		view.setLayoutParams(pm);

		TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvWeek.setText(getWeeksName(c));
		tvDate.setText(Integer.toString(c.get(Calendar.DATE)));
		// Compares full timestamps; c is zeroed only at the return, so a today cell made a
		// millisecond after curDate counts as later and turns white.
		if (curDate.compareTo(c) < 0) {// 白色
			view.setBackgroundResource(R.drawable.ksyy_rl_kx);
			tvWeek.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			tvDate.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		} else {// 灰色
			view.setBackgroundResource(R.drawable.ksyy_rl_zq);
			tvWeek.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			tvDate.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		return new CalendarEnt(getDate000(c), view);
	}
}
