package com.eltaro.app.user.util;

/**
 * Frames protobuf bodies for the server: a request is a 2-byte big-endian code and the body; a
 * push frame is a 4-byte big-endian frame length, the 2-byte code and the body.
 */
public class ProtoBufUtil {

	/**
	 * 说明：请求体 = 2字节协议号 + protobuf字节
	 **/
	public static byte[] byteMerger(int code, byte[] body) {
		byte[] result = new byte[2 + body.length];
		result[0] = (byte) (code >> 8);
		result[1] = (byte) code;
		System.arraycopy(body, 0, result, 2, body.length);
		return result;
	}

	/**
	 * 说明：推送包 = 4字节包长(含包头) + 2字节协议号 + protobuf字节
	 **/
	public static byte[] byteMerger_push(int code, byte[] body) {
		int length = 6 + body.length;
		byte[] result = new byte[length];
		result[0] = (byte) (length >> 24);
		result[1] = (byte) (length >> 16);
		result[2] = (byte) (length >> 8);
		result[3] = (byte) length;
		result[4] = (byte) (code >> 8);
		result[5] = (byte) code;
		System.arraycopy(body, 0, result, 6, body.length);
		return result;
	}

	/**
	 * 说明：大端字节转无符号整数
	 **/
	public static int big_bytesToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}
}
