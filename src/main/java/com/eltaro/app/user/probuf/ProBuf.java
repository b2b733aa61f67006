package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * One decoded server reply: the protocol number, a status (0 unless decoding failed), its
 * description and the parsed protobuf message.
 */
public class ProBuf {

	public int code;

	public int status;

	public String desc;

	public Object obj;

	/**
	 * Keeps the response code; the Dto subclasses also parse res into obj.
	 */
	public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
		this.code = code;
		return this;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
