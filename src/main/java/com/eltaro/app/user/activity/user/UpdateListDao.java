/*
 * Keeps a fixed list of three polling tasks, each with a code, an action and an interval in
 * milliseconds, and uses the update_list table to remember when each last ran. getUpdateLst
 * compares each stored last-run time with the interval and returns the tasks that are due,
 * inserting a row the first time a code is seen. updateColumn then stamps the current time for a
 * code once its task has been handled.
 */
package com.eltaro.app.user.activity.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eltaro.app.user.util.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：后台定时轮询列表
 */
public class UpdateListDao {

    public static final String TABLE_NAME = "update_list";
    public static final String COLUMN_CODE = "code";//code
    public static final String COLUMN_ACTION = "action";//ACTION
    public static final String COLUMN_LSTU_TIME = "lstu_time";//上次更新时间
    public static final String COLUMN_FREQUENCY = "frequency";//更新频率

    /**
     * Task definitions. The frequency here, not the stored column, is the interval that
     * getUpdateLst tests against.
     */
    List<UpdateDto> list = new ArrayList<UpdateDto>();

    public UpdateListDao() {
        list.clear();
        // Intervals are 15000 ms (15 s), 7200000 ms (2 h) and 300000 ms (5 min), and every
        // last-run time starts at 0.
        list.add(new UpdateDto(70001, "MAIN", 0L, 15000L));
        list.add(new UpdateDto(70002, "MAIN", 0L, 7200000L));
        list.add(new UpdateDto(70003, "MAIN", 0L, 300000L));

    }

    /**
     * 获取需要更新的列表
     *
     * @param context
     * @return
     */
    public List<UpdateDto> getUpdateLst(Context context) {
        List<UpdateDto> mylist = new ArrayList<UpdateDto>();

        for (int i = 0; i < list.size(); i++) {
            UpdateDto update = list.get(i);
            UpdateDto tempupdate = queryColumn(context, update.getCode());

            // A task is due only when the elapsed time strictly exceeds the interval. For code
            // 70001 stored at time T, a check at T+15000 is not due but one at T+15001 is.
            // Returned entries carry only code and action.
            if (tempupdate != null && (System.currentTimeMillis() - tempupdate.getLstuTime()) > update.getFrequency()) {
                UpdateDto myupdate = new UpdateDto();
                myupdate.setCode(update.getCode());
                myupdate.setAction(update.getAction());
                mylist.add(myupdate);

            } else if (tempupdate == null) {
                insertColumn(context, update);
                mylist.add(update);
            }
        }
        return mylist;
    }

    /**
     * 查询更新的列
     *
     * @param context
     * @param key
     */
    public UpdateDto queryColumn(Context context, long key) {
        UpdateDto update = null;
        // The numeric key is concatenated directly into the SQL text.
        String sql = "select * from " + TABLE_NAME + " where code=" + key;
        Cursor cur = DbOpenHelper.query(context, sql);
        // Returns null when no row matches; otherwise the first row fills a new UpdateDto.
        if (cur.moveToFirst()) {
            update = new UpdateDto();
            update.setCode(cur.getInt(cur.getColumnIndex(COLUMN_CODE)));
            update.setAction(cur.getString(cur.getColumnIndex(COLUMN_ACTION)));
            update.setLstuTime(cur.getLong(cur.getColumnIndex(COLUMN_LSTU_TIME)));
            update.setFrequency(cur.getLong(cur.getColumnIndex(COLUMN_FREQUENCY)));
        }
        if (cur != null) {
            cur.close();
        }
        return update;
    }

    /**
     * 插入更新的列
     *
     * @param context
     * @param updateDto
     */
    public long insertColumn(Context context, UpdateDto updateDto) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_CODE, updateDto.getCode());
        values.put(COLUMN_ACTION, updateDto.getAction());
        values.put(COLUMN_LSTU_TIME, updateDto.getLstuTime());
        values.put(COLUMN_FREQUENCY, updateDto.getFrequency());

        // Returns whatever DbOpenHelper.insert reports for the new row.
        return DbOpenHelper.insert(context, TABLE_NAME, null, values);

    }

    /**
     * 修改更新的列
     *
     * @param context
     * @param key
     */
    public static void updateColumn(Context context, long key) {
        // Sets the row's last-run time to now, which restarts that code's interval in
        // getUpdateLst. A code with no row is unaffected, since no row matches.
        String sql = "update " + TABLE_NAME + " set lstu_time=" + (long) System.currentTimeMillis() + " where code=" + key;
        DbOpenHelper.update(context, sql);
    }


    /**
     * Inner non-static class, so instances are created through an UpdateListDao instance, as the
     * constructor, getUpdateLst and queryColumn do.
     */
    public class UpdateDto {

        private int code;
        private String action;
        private long lstuTime;
        private long frequency;

        public UpdateDto() {
        }

        public UpdateDto(int code, String action, long lstu_time, long frequency) {
            this.code = code;
            this.action = action;
            this.lstuTime = lstu_time;
            this.frequency = frequency;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public long getLstuTime() {
            return lstuTime;
        }

        public void setLstuTime(long lstuTime) {
            this.lstuTime = lstuTime;

        }

        public long getFrequency() {
            return frequency;
        }

        public void setFrequency(long frequency) {
            this.frequency = frequency;
        }
    }
}
