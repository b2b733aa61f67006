/*
 * Saves notification messages to the sc_notifymsg table and reads them back, handing every
 * statement to DbOpenHelper as a finished SQL string. Rows come in either from protobuf
 * Op.sc_notifymsg messages, which are always stored as unread, or from ScNotifymsg beans, which
 * keep their own state. Every read goes through query, which turns each cursor row into a
 * ScNotifymsg by the TABLE column names. A state of 0 marks a row unread: the count methods look
 * for it, and the update methods move rows away from it.
 */
package com.eltaro.app.user.activity.msg.dto;

import android.content.Context;
import android.database.Cursor;

import com.eltaro.app.user.util.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

public class ScNotifymsgDB {
	
	/**
	 * The %s receives a comma-separated list of twelve values, so both save overloads must append
	 * them in exactly this column order.
	 */
	final String sql = "insert into sc_notifymsg(" +
			"id,orderid,msgtype,senduid,msgcontext,addprice,timesstamp," +
			"orderoptype,ordertimes,rbid,randid,state) values(%s)";
	
	/***
	 * 保存消息通知
	 * @param context
	 * @param sc_notifymsgs
	 */
	public void save(Context context, List<Op.sc_notifymsg> sc_notifymsgs){
        // Each element becomes its own insert, in list order. A null list throws
        // NullPointerException from the loop.
        for(Op.sc_notifymsg nf :sc_notifymsgs){  
        	save(context, nf);
        }
 	}
	
	public void save(Context context, Op.sc_notifymsg nf){
		StringBuffer sb = new StringBuffer();
        sb.append(nf.getId() + "").append(",");
        sb.append(nf.getOrderid() + "").append(",");
        sb.append(nf.getMsgtype()).append(",");
        sb.append("'").append(escapeSql(nf.getSenduid())).append("'").append(",");
        sb.append("'").append(escapeSql(nf.getMsgcontext())).append("'").append(",");
        sb.append(nf.getAddprice()).append(",");
        sb.append(nf.getTimesstamp()).append(",");
        sb.append(nf.getOrderoptype()).append(",");
        sb.append(nf.getOrdertimes()).append(",");
        sb.append("'").append(escapeSql(nf.getRbid())).append("'").append(",");
        sb.append(nf.getRandid()).append(",");
        // State is always stored as 0 here, so a message saved from the protobuf form starts
        // unread whatever it carries.
        sb.append(0);
        DbOpenHelper.update(context, String.format(sql, sb.toString()));
	}
	
	
	/***
	 * 保存消息通知
	 * @param context
	 * @param nf
	 */
	public void save(Context context, ScNotifymsg nf){
			// Unlike the protobuf overload, null strings become SQL NULL through sqlString rather
			// than a quoted literal, and the bean's own state is stored.
			StringBuffer sb = new StringBuffer();
	        sb.append(nf.getId() + "").append(",");
	        sb.append(nf.getOrderid() + "").append(",");
	        sb.append(nf.getMsgtype()).append(",");
	        sb.append(sqlString(nf.getSenduid())).append(",");
	        sb.append(sqlString(nf.getMsgcontext())).append(",");
	        sb.append(nf.getAddprice()).append(",");
	        sb.append(nf.getTimesstamp()).append(",");
	        sb.append(nf.getOrderoptype()).append(",");
	        sb.append(nf.getOrdertimes()).append(",");
	        sb.append(sqlString(nf.getRbid())).append(",");
	        sb.append(nf.getRandid()).append(",");
	        sb.append(nf.getState());
	        DbOpenHelper.update(context, String.format(sql, sb.toString()));
		}
	
	/***
	 * 转义SQL字符串字面量中的单引号，null保持不变
	 */
	private static String escapeSql(String value){
		// Doubling each quote keeps the value inside its literal, e.g. it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	private static String sqlString(String value){
		// Produces a complete literal: null gives unquoted NULL, and a'b gives 'a''b'.
		return value == null ? "NULL" : "'" + escapeSql(value) + "'";
	}
	
	/**
	 * Runs the given statement unchanged. Its result must carry every column named in TABLE, as
	 * select * on this table does, because each row is mapped by column name.
	 */
	public List<ScNotifymsg> query(Context context, String sql){
		List<ScNotifymsg> list = new ArrayList<ScNotifymsg>();
        Cursor cur = DbOpenHelper.query(context, sql);
        while (cur.moveToNext()) {
        	ScNotifymsg nf = new ScNotifymsg();
        	nf.setId(cur.getLong(cur.getColumnIndex(ScNotifymsg.TABLE.ID)));
        	nf.setOrderid(cur.getLong(cur.getColumnIndex(ScNotifymsg.TABLE.ORDERID)));
        	nf.setMsgtype(cur.getInt(cur.getColumnIndex(ScNotifymsg.TABLE.MSGTYPE)));
        	nf.setSenduid(cur.getString(cur.getColumnIndex(ScNotifymsg.TABLE.SENDUID)));
        	nf.setMsgcontext(cur.getString(cur.getColumnIndex(ScNotifymsg.TABLE.MSGCONTEXT)));
        	nf.setAddprice(cur.getFloat(cur.getColumnIndex(ScNotifymsg.TABLE.ADDPRICE)));
        	nf.setTimesstamp(cur.getLong(cur.getColumnIndex(ScNotifymsg.TABLE.TIMESSTAMP)));
        	nf.setOrderoptype(cur.getInt(cur.getColumnIndex(ScNotifymsg.TABLE.ORDEROPTYPE)));
        	nf.setOrdertimes(cur.getLong(cur.getColumnIndex(ScNotifymsg.TABLE.ORDERTIMES)));
        	nf.setRbid(cur.getString(cur.getColumnIndex(ScNotifymsg.TABLE.RBID)));
        	nf.setRandid(cur.getLong(cur.getColumnIndex(ScNotifymsg.TABLE.RANDID)));
        	nf.setState(cur.getInt(cur.getColumnIndex(ScNotifymsg.TABLE.STATE)));
            
			list.add(nf);
        }
        if (cur != null) {
            cur.close();
        }
        return list;
	}
	
	/***
	 * 查询订单通知消息
	 * @param context
	 * @param orderid
	 * @param msgtype
	 * @return
	 */
	public List<ScNotifymsg> queryByOrderId(Context context,long orderid,String msgtype){
		// msgtype is pasted verbatim into the IN list, so callers pass numeric text such as
		// "1,101", giving msgtype in (1,101).
		String sql = "select * from "+ScNotifymsg.TABLE.TABLE_NAME + " where orderid="+ orderid+" and "+ScNotifymsg.TABLE.MSGTYPE +" in ("+msgtype+")";
		return query(context, sql);
	}
	
	public List<ScNotifymsg> queryGroup(Context context){
		// The inner part keeps unread rows of types 1 and 101, orders them by timestamp, and
		// groups them by orderid so each order yields one row. The union then adds every row of
		// types 2 and 0 whatever its state and drops exact duplicates, and the whole result is
		// sorted newest first.
		String sql = "select * from (select * from (select * from "+ScNotifymsg.TABLE.TABLE_NAME + " where state=0 and "+ScNotifymsg.TABLE.MSGTYPE +" in(1,101) order by "+ScNotifymsg.TABLE.TIMESSTAMP + " ) group by  "+ScNotifymsg.TABLE.ORDERID +
				" union select * from "+ScNotifymsg.TABLE.TABLE_NAME +" where "+ScNotifymsg.TABLE.MSGTYPE +" in(2,0)) order by "+ScNotifymsg.TABLE.TIMESSTAMP +" desc";
		return query(context, sql);
	}
	
	/***
	 * 删除订单通知消息
	 * @param context
	 * @param orderId
	 */
	public void deleteByOrderId(Context context,long orderId){
		// Removes every row of the order, read or unread, of any message type.
		String sql = "delete from "+ScNotifymsg.TABLE.TABLE_NAME +" where "+ScNotifymsg.TABLE.ORDERID +"=%s";
		DbOpenHelper.update(context, String.format(sql,orderId));
	}
	
	public void deleteById(Context context,long id){
		String sql = "delete from "+ScNotifymsg.TABLE.TABLE_NAME +" where "+ScNotifymsg.TABLE.ID +"=%s";
		DbOpenHelper.update(context, String.format(sql,id));
	}
	
	/***
	 * 查询某订单未读取通知个数
	 * @param context
	 * @param orderId
	 * @return
	 */
	public int queryCountByOrderId(Context context,long orderId){
		int count =0;
		String sql = "select count(*) count from "+ScNotifymsg.TABLE.TABLE_NAME+
				" where "+ScNotifymsg.TABLE.ORDERID +"=%s and "+ScNotifymsg.TABLE.STATE +"=%s and "+ScNotifymsg.TABLE.MSGTYPE+"=1";
        // Counts only unread rows of type 1 for the order. The aggregate returns one row, read
        // through its alias count.
        Cursor cur = DbOpenHelper.query(context,String.format(sql,orderId,0));
        if (cur.moveToNext()) {
        	count = cur.getInt(cur.getColumnIndex("count"));
			cur.close();
        } 
		return count;
	}

	/***
	 * 查询消息未读取的总数
	 * @param context
	 * @return
	 */
	public int queryUnreadCount(Context context){
		int count =0;
		String sql = "select count(*) count from "+ScNotifymsg.TABLE.TABLE_NAME+
				" where "+ScNotifymsg.TABLE.STATE +"=%s";
        // Unlike the per-order count, this covers unread rows of every message type.
        Cursor cur = DbOpenHelper.query(context,String.format(sql,0));
        if (cur.moveToNext()) {
        	count = cur.getInt(cur.getColumnIndex("count"));
			cur.close();
        } 
		return count;
	}
	
	/****
	 * 更新消息状态
	 * @param context
	 * @param orderId
	 */
	public void updateStateByOrderId(Context context,long orderId)
	{
		String sql = "update "+ScNotifymsg.TABLE.TABLE_NAME+
				" set "+ScNotifymsg.TABLE.STATE  +"=%s" +
				" where "+ScNotifymsg.TABLE.ORDERID +"=%s and "+ScNotifymsg.TABLE.STATE +"=%s and "+ScNotifymsg.TABLE.MSGTYPE+"=%s";
		// Arguments fill the placeholders in order: new state 1, the order id, old state 0 and
		// type 1. These are the same rows queryCountByOrderId counts, so afterwards that count
		// reads 0.
		DbOpenHelper.update(context, String.format(sql,1,orderId,0,1));
	
	}
	
	
	public void updateStateById(Context context,long id,int state)
	{
		// A null context returns without touching the database. The other methods do not check it.
		if(context == null)return;
		String sql = "update "+ScNotifymsg.TABLE.TABLE_NAME+
				" set "+ScNotifymsg.TABLE.STATE  +"=%s where "+ScNotifymsg.TABLE.ID +"=%s";
		DbOpenHelper.update(context, String.format(sql,state,id));
	}
}
