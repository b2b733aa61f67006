/*
 * Holds one notification record as plain fields with getters and setters. The nested TABLE class
 * gives the table name and one column-name constant per field, so database code can map rows to
 * these fields by name.
 */
package com.eltaro.app.user.dto;

/**
 * 通知详情记录dto
 */
public class ScNotifymsg {
  /**
   * Holds only String constants, so code reads them through the class name, as in
   * ScNotifymsg.TABLE.TABLE_NAME, without an instance.
   */
  public class TABLE {
    public static final String TABLE_NAME = "sc_notifymsg";
    public static final String ID = "id";
    public static final String RBID = "rbid";
    public static final String SENDUID = "senduid";
    /**
     * The doubled "ss" matches the field timesstamp and its accessors, so rename all of them
     * together.
     */
    public static final String TIMESSTAMP = "timesstamp";
    public static final String MSGCONTEXT = "msgcontext";
    public static final String MSGTYPE = "msgtype";
    public static final String ORDERID = "orderid"; 
    public static final String ORDERTIMES = "ordertimes";
    public static final String ORDEROPTYPE = "orderoptype";
    public static final String ADDPRICE = "addprice";
    public static final String RANDID = "randid";
    public static final String STATE = "state";
  };
  /**
   * Primary id of the record, separate from randid and orderid.
   */
  private long id;
  private String rbid;
  private String senduid;
  private long timesstamp;
  private String msgcontext;
  private int msgtype;
  /**
   * A long, like ordertimes and randid. Values from a long column therefore fit without narrowing.
   */
  private long orderid;
  private long ordertimes;
  private int orderoptype;
  /**
   * Stored as a float, so the conversion to and from the addprice column runs through float
   * precision.
   */
  private float addprice;
  private long randid;
  /**
   * A plain int with no range checked here, as with msgtype and orderoptype.
   */
  private int state;
  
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
  
}
