/*
 * Holds one notification message as a mutable bean: every field is set through its setter and read
 * through its getter, with no checks or defaults beyond Java's zero and null. ScNotifymsgDB builds
 * a new instance for each database row in query, looking up each column by the names in TABLE. It
 * also writes an instance back as one insert row in save.
 */
package com.eltaro.app.user.activity.msg.dto;

public class ScNotifymsg extends BSlide {

    private long id;
    private long orderid;    // 订单id
    private int msgtype;    // 通知消息类型
    private String senduid;    // 发送方uid
    private String msgcontext;    // 通知消息
    private float addprice;    // 加价
    private long timesstamp;    // 时间戳
    private int orderoptype;    // 订单操作类型
    private long ordertimes;    // 订单变化次数
    private String rbid;
    private long randid;    // 随机id
    /**
     * 0 means unread. ScNotifymsgDB inserts protobuf messages with 0, counts rows with 0 as
     * unread, and marks them read by setting 1.
     */
    private int state;    // 状态

	public long getRandid() {
		return randid;
	}

	public void setRandid(long randid) {
		this.randid = randid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getSenduid() {
		return senduid;
	}

	public void setSenduid(String senduid) {
		this.senduid = senduid;
	}

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public String getMsgcontext() {
		return msgcontext;
	}

	public void setMsgcontext(String msgcontext) {
		this.msgcontext = msgcontext;
	}

	public float getAddprice() {
		return addprice;
	}

	public void setAddprice(float addprice) {
		this.addprice = addprice;
	}

	public long getTimesstamp() {
		return timesstamp;
	}

	public void setTimesstamp(long timesstamp) {
		this.timesstamp = timesstamp;
	}

	public int getOrderoptype() {
		return orderoptype;
	}

	public void setOrderoptype(int orderoptype) {
		this.orderoptype = orderoptype;
	}

	public long getOrdertimes() {
		return ordertimes;
	}

	public void setOrdertimes(long ordertimes) {
		this.ordertimes = ordertimes;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRbid() {
		return rbid;
	}

	public void setRbid(String rbid) {
		this.rbid = rbid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Column names shared by the SQL builders and the cursor lookups in ScNotifymsgDB. They are
	 * compile-time constants, so code reaches them as ScNotifymsg.TABLE.ID without an instance of
	 * this inner class. Renaming one changes both the queries and the row mapping.
	 */
	public class TABLE {

        public static final String TABLE_NAME = "sc_notifymsg"; // 表名
        public static final String ID = "id";
        public static final String ORDERID = "orderid";
        public static final String MSGTYPE = "msgtype";
        public static final String SENDUID = "senduid";
        public static final String MSGCONTEXT = "msgcontext";
        public static final String ADDPRICE = "addprice";
        public static final String TIMESSTAMP = "timesstamp";
        public static final String ORDEROPTYPE = "orderoptype";
        public static final String ORDERTIMES = "ordertimes";
        public static final String RBID = "rbid";
        public static final String RANDID = "randid";
        public static final String STATE = "state";
    }
}
