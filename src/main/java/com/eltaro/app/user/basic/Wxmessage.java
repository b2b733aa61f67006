/*
 * A holder for the fields of a WeChat unified-order reply, where each setter stores its value
 * unchanged. notify_url, out_trade_no, spbill_create_ip, total_fee and trade_type have setters but
 * no getters, so they can be stored but not read back.
 */
package com.eltaro.app.user.basic;

import android.content.Context;

/**
 * The fields of WeChat's unified order reply that BasePayActivity.parse reads.
 */
public class Wxmessage {

	private String appid;
	private String mch_id;
	private String nonce_str;
	private String notify_url;
	private String out_trade_no;
	private String spbill_create_ip;
	private String total_fee;
	private String trade_type;
	private String timestamp;
	private String sign;
	private String prepayId;

	/**
	 * A new, empty message for each parsed reply.
	 */
	public static Wxmessage instance(Context context) {
		// Builds a new object on every call whatever context is passed, so values from one parsed
		// reply never carry over into the next.
		return new Wxmessage();
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setSpbill_create_ip(String spbill_create_ip) {
		this.spbill_create_ip = spbill_create_ip;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
}
