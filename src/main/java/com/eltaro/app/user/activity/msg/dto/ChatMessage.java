package com.eltaro.app.user.activity.msg.dto;

import java.io.Serializable;

/**
 * Unlike ChatMsg, the order id and send time are held here as strings.
 */
public class ChatMessage implements Serializable {
	public String sid;//师傅id
	public String uid;//用户id
	public String oid;//订单id
	public String message;//消息内容
	public long ordertime;//效力时间
	public int isSelf;//是否自己发的消息
	public int orderType;// 订单状态
	public String time;//发送时间
	public int havaLooked;// 是否已读
	public int msgType;// 消息类型
}
