/*
 * Stores and reads chat, notification and barrage messages in the single chatmsg table through
 * DbOpenHelper, telling them apart by msgtype: 1 for chat, 0 and 2 for notifications, 4 for
 * barrage. Each query maps its cursor rows into ChatMsg objects and closes the cursor before
 * returning, so callers never hold one. The hasent column serves as both send state and unread
 * flag: rows with hasent=1 are counted, and updatechatmsghasread or updatechatmsgsend change it
 * per order or per tmpid.
 */
package com.eltaro.app.user.activity.msg.dao;

import android.content.Context;
import android.database.Cursor;

import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.util.DbOpenHelper;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.chat.Msg;

public class MsgDao {
	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escape(String value) {
		// Doubles each single quote so a value stays inside its quoted SQL literal, e.g. it's
		// becomes it''s; null passes through, and String.format then writes the text null between
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 添加 聊天消息到DB
	 *
	 * @param mActivity
	 * @param msg
	 */
	public void addChatMsg(Context mActivity, ChatMsg msg) {
		// Numbers go in bare and strings go inside quotes after escape; the fourteen format
		// arguments must stay in the same order as the fourteen columns of the insert below, since
		// values are matched by position.
		String values =  String.format("%s,%s,'%s','%s',%s,'%s','%s',%s,'%s',%s,%s,%s,%s,'%s'", msg.msgtype,msg.orderoptype,escape(msg.sid), escape(msg.uid), msg.orderId,escape(msg.msgContent),escape(msg.customerName),msg.messageTime,escape(msg.avatar),msg.ordertime,msg.startHour,msg.endHour,msg.hasSent,escape(msg.tmpid));

		String sql = "insert into chatmsg(msgtype,orderoptype,sid,uid,oid,msg,customername,messagetime,avatar,ordertime,starthour,endhour,hasent,tmpid) values(" + values + ")";
		L.e("updatechatmsgsend"+sql);
		DbOpenHelper.update(mActivity, sql);
	}


	/**
	 * 从DB获取所有聊天消息
	 *
	 * @param mActivity
	 * @return
	 */
	public List<ChatMsg> queryChatMsgs(Context mActivity, long oId, boolean isgroup) {
		ChatMsg cm = null;
		List<ChatMsg> list = new ArrayList<>();
		String sql = "";
		if (isgroup) {
			// SQLite fills the bare columns from the row holding max(messagetime), so this yields
			// one row per order, its latest chat message, with the most recent order first.
			sql = "select *, max(messagetime) from chatmsg where msgtype=1 group by oid order by messagetime desc";
		} else {
			// One order's chat history, oldest first, so it reads top to bottom in time.
			sql = "select * from chatmsg where msgtype=1 and  oid=" + oId + " order by messagetime asc";
		}
		Cursor cur = DbOpenHelper.query(mActivity, sql);
		while (cur.moveToNext()) {
			cm = new ChatMsg();
			cm.mid = cur.getInt(cur.getColumnIndex("msgid"));
			cm.sid = cur.getString(cur.getColumnIndex("sid"));
			cm.uid = cur.getString(cur.getColumnIndex("uid"));
			cm.orderId = cur.getLong(cur.getColumnIndex("oid"));
			cm.msgContent = cur.getString(cur.getColumnIndex("msg"));
			cm.customerName = cur.getString(cur.getColumnIndex("customername"));
			cm.messageTime = cur.getLong(cur.getColumnIndex("messagetime"));
			cm.avatar = cur.getString(cur.getColumnIndex("avatar"));
			cm.ordertime = cur.getLong(cur.getColumnIndex("ordertime"));
			cm.startHour = cur.getInt(cur.getColumnIndex("starthour"));
			cm.endHour = cur.getInt(cur.getColumnIndex("endhour"));
			cm.hasSent = cur.getInt(cur.getColumnIndex("hasent"));
			list.add(cm);
		}
		cur.close();
		return list;
	}

	/**
	 * 删除聊天消息
	 *
	 * @param mActivity
	 */
	public void delchatMsgs(Context mActivity, int oid) {
		String sql = "delete from chatmsg where oid=" + oid;
		DbOpenHelper.update(mActivity, sql);
	}

	public int querychatmsgCount(Context mActivity, long oid) {
		String sql = "select  count(*) count from chatmsg where oid=" + oid + " and hasent=1";
		Cursor cur = DbOpenHelper.query(mActivity, sql);
		// count(*) returns one row even when nothing matches, so the 0 fallback only covers an
		// empty cursor; this count ignores msgtype, unlike querychatmsgCounts.
		if (cur.moveToNext()) {
			int count = cur.getInt(cur.getColumnIndex("count"));
			cur.close();
			return count;
		}
		cur.close();
		return 0;

	}
	public int querychatmsgCounts(Context mActivity) {
		// Total of chat rows still flagged hasent=1 across every order.
		String sql = "select  count(*) count from chatmsg where msgtype=1 and hasent=1";
		Cursor cur = DbOpenHelper.query(mActivity, sql);
		if (cur.moveToNext()) {
			int count = cur.getInt(cur.getColumnIndex("count"));
			cur.close();
			return count;
		}
		cur.close();
		return 0;

	}

	public void updatechatmsghasread(Context mActivity, long oid) {
		// Clears the flag only on this order's chat rows, so notification and barrage rows keep
		// theirs.
		String sql = "update chatmsg set hasent=0 where oid=" + oid + " and hasent=1 and msgtype=1 ";
		DbOpenHelper.update(mActivity, sql);
	}
	public void updatechatmsgsend(Context mActivity, long oid,int hassend) {
		// Sets the flag on every chat row of the order, whatever its current value.
		String sql = "update chatmsg set hasent="+hassend+" where oid=" + oid  + " and msgtype=1 ";
		DbOpenHelper.update(mActivity, sql);
	}
	public void updatechatmsgsend(Context mActivity,String tmid,int hassend) {
		// Targets rows by the tmpid given at insert time, so one message's status can change
		// without touching the rest of its order.
		String sql = "update chatmsg set hasent="+hassend+" where tmpid='" + escape(tmid)  + "' and msgtype=1 ";
		L.e("updatechatmsgsend" + sql);
		DbOpenHelper.update(mActivity, sql);
	}



	/**
	 * 从DB获取所有通知消息
	 *
	 * @param mActivity
	 * @return
	 */
	public List<ChatMsg> querySysMsgs(Context mActivity) {
		ChatMsg cm = null;
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		// Notification types 0 and 2, newest first; unlike the chat query it also reads msgtype
		// and orderoptype, so callers can tell the kinds apart.
		String sql = "select * from chatmsg where msgtype=0 or msgtype=2  order by messagetime desc";
		Cursor cur = DbOpenHelper.query(mActivity, sql);
		while (cur.moveToNext()) {
			cm = new ChatMsg();
			cm.mid = cur.getInt(cur.getColumnIndex("msgid"));

			cm.msgtype = cur.getInt(cur.getColumnIndex("msgtype"));
			cm.orderoptype = cur.getInt(cur.getColumnIndex("orderoptype"));
			cm.sid = cur.getString(cur.getColumnIndex("sid"));
			cm.uid = cur.getString(cur.getColumnIndex("uid"));
			cm.orderId = cur.getLong(cur.getColumnIndex("oid"));
			cm.msgContent = cur.getString(cur.getColumnIndex("msg"));
			cm.customerName = cur.getString(cur.getColumnIndex("customername"));
			cm.messageTime = cur.getLong(cur.getColumnIndex("messagetime"));
			cm.avatar = cur.getString(cur.getColumnIndex("avatar"));
			cm.ordertime = cur.getLong(cur.getColumnIndex("ordertime"));
			cm.startHour = cur.getInt(cur.getColumnIndex("starthour"));
			cm.endHour = cur.getInt(cur.getColumnIndex("endhour"));
			cm.hasSent = cur.getInt(cur.getColumnIndex("hasent"));
			list.add(cm);
		}
		cur.close();
		return list;
	}

	/**
	 * 删除通知消息
	 *
	 * @param mActivity
	 */
	public void delSysMsgs(Context mActivity, int msgid) {
		// Removes one row by its primary key msgid, without checking its msgtype.
		String sql = "delete from chatmsg where msgid=" + msgid;
		DbOpenHelper.update(mActivity, sql);
	}

	// 弹幕暂不保存
	public void addBarrage(Msg.sc_notifymsg msg){

	}

	/**
	 * 从DB获取弹幕，拼接成一条字符串
	 *
	 * @param mActivity
	 */
	public String queryBarrage(Context mActivity) {
		ChatMsg cm = null;
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		// Offset 0, count 20: the 20 oldest barrage rows.
		String sql = "select * from chatmsg where msgtype=4 order by messagetime asc limit 0,20;";
		Cursor cur = DbOpenHelper.query(mActivity, sql);
		while (cur.moveToNext()) {
			cm = new ChatMsg();
			cm.mid = cur.getInt(cur.getColumnIndex("msgid"));
			cm.msgtype = cur.getInt(cur.getColumnIndex("msgtype"));
			cm.msgContent = cur.getString(cur.getColumnIndex("msg"));
			cm.messageTime = cur.getLong(cur.getColumnIndex("messagetime"));
			list.add(cm);
		}
		cur.close();
		StringBuffer sb=new StringBuffer();
		// With no rows a fixed welcome text is returned; otherwise each message is followed by
		// four tabs, so rows a and b give a, four tabs, b, four tabs.
		if(list.size()<=0){
			sb.append("欢迎使用静树大师。为健康上门！");
		}else{
			for(int i=0;i<list.size();i++){
				sb.append(list.get(i).msgContent);
				sb.append("\t\t\t\t");
			}
		}
		return sb.toString();
	}
}
