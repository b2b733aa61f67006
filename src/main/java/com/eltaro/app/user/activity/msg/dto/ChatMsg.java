package com.eltaro.app.user.activity.msg.dto;

import java.io.Serializable;

/**
 * Extends BSlide, so each message row also carries its own row views.
 */
public class ChatMsg extends BSlide implements Serializable {
	public int mid;//消息主键id
	public int msgtype;//消息类型
	public int orderoptype;//订单类型
	public String sid = "";//师傅id
	public String uid = "";//用户id
	public long orderId;//订单id
	public String msgContent;// 消息内容
	public String customerName = "";// 师傅昵称/用户昵称
	public long messageTime;//消息时间
	public String avatar = "";//头像
	public long ordertime;//有效时间
	public int startHour;// 服务开始时间
	public int endHour; // 服务结束时间
	/**
	 * Defaults to 1, which MsgDao counts as unread until a read update sets it to 0.
	 */
	public int hasSent = 1;// 发送状态标识，也用于未读计数
	public String tmpid = "";
}
