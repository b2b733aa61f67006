/*
 * Holds a message in one of two shapes: a request code with raw bytes, or an event name with an
 * order id.
 */
package com.eltaro.app.user.util;

public class MsgEvent {

	public static final int SEND_TO_DATA_FOR_SOEKET=255;
    public static final int Event_Barrage = 100;
    public static final int Event_Chat = 101;	
    public int type = -1;
    public int requestCode;
    public byte[] data;
    public String event;
    public long orderId;

    /**
     * The fields set only by the other constructor keep their defaults here: null for event and 0
     * for orderId.
     */
    public MsgEvent(int code,byte []data,int msgtype) {
        this.requestCode = code;
        this.data = data;
        this.type = msgtype;
    }

    public MsgEvent(String event, int type, long orderId) {
        this.event = event;
        this.type = type;
        this.orderId = orderId;
    }
    public String getEvent(){
    	return event;
    }
}
