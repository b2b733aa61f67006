/*
 * Turns byte frames from the server into ProBuf results by reading a two-byte protocol number,
 * cutting off the header, choosing a protobuf message type by that number and parsing the rest.
 * decode() handles frames whose number sits at bytes 0–1 with the body from byte 2.
 * executeByteForSocket() handles push frames whose number sits at bytes 4–5 with the body from
 * byte 6. Unknown numbers and parse failures both set status -20001 with a desc. The executeDecode
 * overloads either build a status-only result or hand the buffer to decode().
 */
package com.eltaro.app.user.probuf;

import android.util.Log;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.ProtoBufUtil;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import msg.protobuf.im.Packet;

public class ProBufFactory {

	private String TAG = ProBufFactory.class.getName();

	/**
	 * 说明：构造带状态和描述的结果
	 **/
	public ProBuf executeDecode(int status, String desc) {
		// Only status and desc are set. Code and obj keep whatever ProBuf gives a new instance.
		ProBuf proBuf = new ProBuf();
		proBuf.status = status;
		proBuf.desc = desc;
		return proBuf;
	}
	
	public ProBuf executeDecode(byte[] buf){
		return decode(buf);
	}
	
	/**
	 * 说明：解析协议号
	 **/
	public int parseProtocolNO(byte[] buf) {
		int protocolNO;
		// A null frame or one under two bytes yields -20001 instead of throwing. Otherwise only
		// bytes 0 and 1 are passed to big_bytesToInt.
		if (buf != null && buf.length >= 2) {
			byte b[] = new byte[2];
			System.arraycopy(buf, 0, b, 0, 2);
			protocolNO = ProtoBufUtil.big_bytesToInt(b);
		} else {
			Log.e(TAG, "协议号太短");
			protocolNO = -20001;
		}
		return protocolNO;
	}

	public byte[] copyTargetByte(byte[] buf) {
		byte[] target;
		if (buf != null && buf.length >= 2) {
			// Example: a 10-byte frame gives an 8-byte body copied from index 2, and a 2-byte
			// frame gives an empty body.
			target = new byte[buf.length - 2];
			System.arraycopy(buf, 2, target, 0, target.length);

		} else {
			// Returns an empty array, not null, so parseFrom always receives an array.
			target = new byte[0];
		}
		return target;
	}

	public boolean isNullBody(byte[] buf) {
		// True for null or zero length. The callers below pass it the already stripped body.
		return buf == null || buf.length < 1;
	}

	public ProBuf decode(byte[] buf) {
		ProBuf proBuf = new ProBuf();
		int code = parseProtocolNO(buf);
		// The code is stored before parsing, so the caller still sees it when parsing fails.
		proBuf.setCode(code);
		Log.d("返回协议号", code+"");
		byte[] target = copyTargetByte(buf);
		try {
			// First match wins across the chain, and codes are compared against Request_Code
			// constants and the literals 3111 and 26004. A frame whose body parses still gets the
			// default status.
			if (code == ContantsUtil.Request_Code.ACTION_CODE || code == ContantsUtil.Request_Code.SENDCOMMENT) {
				Op.sc_code scCode = Op.sc_code.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == ContantsUtil.Request_Code.GETUSERINFO) {
				Data.user_info userInfo = Data.user_info.parseFrom(target);
				proBuf.setObj(userInfo);
			} else if (code == ContantsUtil.Request_Code.LOGIN
					|| code == ContantsUtil.Request_Code.REG_USER
					|| code == ContantsUtil.Request_Code.LOGINSMSCODE) {
				Op.sc_loginrst scLoginrst = Op.sc_loginrst.parseFrom(target);
				proBuf.setObj(scLoginrst);
			} else if (code == ContantsUtil.Request_Code.GETNOTIFYS) {
				Op.sc_loginrst scLoginrst = Op.sc_loginrst.parseFrom(target);
				proBuf.setObj(scLoginrst);
			} else if (code == ContantsUtil.Request_Code.GETORDERS
					|| code == ContantsUtil.Request_Code.GETOLDORDERS) {
				Op.sc_orders scOrders = Op.sc_orders.parseFrom(target);
				proBuf.setObj(scOrders);
			} else if (code == ContantsUtil.Request_Code.SNSSERVANT) {
				// SNSSERVANT frames with an empty body are parsed as sc_code, and others as
				// sc_servant. For example, a frame holding only the two number bytes leaves an
				// empty body and yields sc_code.
				if(isNullBody(target)){
					Op.sc_code scCode = Op.sc_code.parseFrom(target);
					proBuf.setObj(scCode);
				}else{
					Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
					proBuf.setObj(scServant);
				}
			} else if (code == ContantsUtil.Request_Code.GETSERVANTS) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.GETSERVANTWORKTIME) {
				Op.sc_areadlytime areadlytime = Op.sc_areadlytime.parseFrom(target);
				proBuf.setObj(areadlytime);
			} else if (code == ContantsUtil.Request_Code.GETCOMMENT) {
				Op.sc_comments scComments = Op.sc_comments.parseFrom(target);
				proBuf.setObj(scComments);
			} else if (code == ContantsUtil.Request_Code.RECOMPOPS) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.RECOMGOLDSV) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.RECOMNEWSV) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.GETACTS) {
				Op.sc_activtys scActivtys = Op.sc_activtys.parseFrom(target);
				proBuf.setObj(scActivtys);
			} else if (code == ContantsUtil.Request_Code.GETWATSCARD) {
				Op.sc_walletsscard scWalletsscard = Op.sc_walletsscard.parseFrom(target);
				proBuf.setObj(scWalletsscard);
			} else if (code == ContantsUtil.Request_Code.GETWALLETS) {
				Data.wallets_info walletsInfo = Data.wallets_info.parseFrom(target);
				proBuf.setObj(walletsInfo);
			} else if (code == ContantsUtil.Request_Code.GETORDER) {
				Op.sc_orderinfo scOrderinfo = Op.sc_orderinfo.parseFrom(target);
				proBuf.setObj(scOrderinfo);
			} else if (code == 3111) {
				Op.sc_appversion scAppversion = Op.sc_appversion.parseFrom(target);
				proBuf.setObj(scAppversion);
			} else if (code == ContantsUtil.Request_Code.GETINDEX) {
				Op.sc_indexs scIndexs = Op.sc_indexs.parseFrom(target);
				proBuf.setObj(scIndexs);
			} else if (code == ContantsUtil.Request_Code.GETINDEXS) {
				Op.sc_indexs scIndexs = Op.sc_indexs.parseFrom(target);
				proBuf.setObj(scIndexs);
			} else if (code == ContantsUtil.Request_Code.CSRECHARGE) {
				Data.recharge_info rechargeinfo = Data.recharge_info
						.parseFrom(target);
				proBuf.setObj(rechargeinfo);
			} else if (code == ContantsUtil.Request_Code.GETRECHARGE) {
				Op.cs_sc_recharege csRecharege = Op.cs_sc_recharege.parseFrom(target);
				proBuf.setObj(csRecharege);
			} else if (code == ContantsUtil.Request_Code.PDSNSERVANT) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.GETSERVANTWORKTIME
					|| code == ContantsUtil.Request_Code.USEGETWK) {
				Op.sc_areadlytime areadlytime = Op.sc_areadlytime.parseFrom(target);
				proBuf.setObj(areadlytime);
			} else if (code == ContantsUtil.Request_Code.GETRECHARGEABLECARD) {
				Op.sc_rechargeable_card schargecard = Op.sc_rechargeable_card.parseFrom(target);
				proBuf.setObj(schargecard);
			} else if (code == ContantsUtil.Request_Code.GETWALLETS20) {
				Op.sc_paypocket scpaypocket = Op.sc_paypocket.parseFrom(target);
				proBuf.setObj(scpaypocket);
			} else if (code == ContantsUtil.Request_Code.GETSERVANTS) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.GETRECHARGEABLECARD) {
				Op.sc_rechargeable_card schargecard = Op.sc_rechargeable_card.parseFrom(target);
				proBuf.setObj(schargecard);
			} else if (code == ContantsUtil.Request_Code.GETWALLETS20) {
				Op.sc_paypocket scpaypocket = Op.sc_paypocket.parseFrom(target);
				proBuf.setObj(scpaypocket);
			} else if (code == ContantsUtil.Request_Code.RECHARGE
					|| code == 26004) {
				Op.sc_rechargeable rechargeable = Op.sc_rechargeable.parseFrom(target);
				proBuf.setObj(rechargeable);
			} else if (code == ContantsUtil.Request_Code.GETORDERLOG) {
				Op.sc_order_log scOrderlog = Op.sc_order_log.parseFrom(target);
				proBuf.setObj(scOrderlog);
			} else if (code == ContantsUtil.Request_Code.FINDORDERSU) {
				Op.sc_findorders scFindorders = Op.sc_findorders.parseFrom(target);
				proBuf.setObj(scFindorders);
			} else if (code == ContantsUtil.Request_Code.SEARCHSERVANT) {
				Op.sc_servant scServant = Op.sc_servant.parseFrom(target);
				proBuf.setObj(scServant);
			} else if (code == ContantsUtil.Request_Code.CONTACTMAN) {
				Op.sc_contactman scContactman = Op.sc_contactman.parseFrom(target);
				proBuf.setObj(scContactman);
			} else {
				// An unmatched number leaves obj unset and marks the result with status -20001.
				proBuf.status = -20001;
				proBuf.desc = "\u9357\u5fda\ue185\u7459\uff46\u703d\u5bee\u509a\u7236";
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			proBuf.status = -20001;
			proBuf.desc = "\u9359\u5d85\u7c2d\u9352\u6940\u5bf2\u5bee\u509a\u7236";
			// obj is cleared so the caller never gets a message from a failed parse.
			proBuf.obj = null;
		}
		Gson gson = new Gson();
		// Serializes obj on every path, including when it is null after a failure or an unknown
		// code.
		Log.d("服务器返回对象", gson.toJson(proBuf.getObj()));
		return proBuf;
	}
	
	// ---------------------------------------------------------------------------
	// --推送相关

	/**
	 * 说明：执行解析协议 这个方法是给推送用的
	 **/
	public ProBuf executeByteForSocket(byte[] buf) {
		// Push counterpart of decode(). It uses the 6-byte header layout and a different set of
		// message types. Unknown codes and parse failures are handled as in decode(), but obj is
		// not logged here.
		ProBuf proBuf = new ProBuf();
		// 解析协议号
		int code = parseProtocolForSocket(buf);
		proBuf.setCode(code);
		System.out.println("Result_CODE :" + code);
		byte[] target = copyTargetByteForSocket(buf);
		// Printing the length shows whether the header cut left an empty body.
		System.out.println("TARGET_BYTE :" + target.length);
		try {
			// Only the literal codes 1001 to 1007 are recognized, each mapped to one Packet or Msg
			// type.
			if (code == 1005) {
				Packet.cs_sc_heartbeat scCode = Packet.cs_sc_heartbeat.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == 1001) {
				Packet.sc_logined scCode = Packet.sc_logined.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == 1006) {
				Packet.sc_msg scCode = Packet.sc_msg.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == 1002) {
				Msg.sc_notifymsg scCode = Msg.sc_notifymsg.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == 1004) {
				Msg.sc_notiflylist scCode = Msg.sc_notiflylist.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == 1003) {
				Packet.cs_sc_logout scCode = Packet.cs_sc_logout.parseFrom(target);
				proBuf.setObj(scCode);
			} else if (code == 1007) {
				Packet.sc_servant_act scCode = Packet.sc_servant_act.parseFrom(target);
				proBuf.setObj(scCode);
			} else {
				proBuf.status = -20001;
				proBuf.desc = "\u9357\u5fda\ue185\u7459\uff46\u703d\u5bee\u509a\u7236";
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			proBuf.status = -20001;
			proBuf.desc = "\u9359\u5d85\u7c2d\u9352\u6940\u5bf2\u5bee\u509a\u7236";
			proBuf.obj = null;
		}
		return proBuf;
	}

	/**
	 * 说明：截取推送消息体（跳过6字节包头）
	 **/
	public byte[] copyTargetByteForSocket(byte[] buf) {
		byte[] value;
		// Example: a 20-byte push frame yields a 14-byte body copied from index 6. A frame under 6
		// bytes, or null, yields an empty body.
		if (buf != null && buf.length >= 6) {
			value = new byte[buf.length - 6];
			System.arraycopy(buf, 6, value, 0, value.length);
		} else {
			value = new byte[0];
		}
		return value;
	}

	/**
	 * 说明：解析协议号
	 **/
	public int parseProtocolForSocket(byte[] buf) {
		int protocolNO;
		if (buf != null && buf.length >= 6) {
			byte b[] = new byte[2];
			// Only bytes 4 and 5 form the number. The first four header bytes are not read here.
			System.arraycopy(buf, 4, b, 0, 2);
			protocolNO = ProtoBufUtil.big_bytesToInt(b);
		} else {
			// The log text tells a null frame apart from one that is too short. Both return
			// -20001.
			Log.e(
					"解析协议号异常",
					buf == null ? "字节数组为空" : "字节长度");
			protocolNO = -20001;
		}
		return protocolNO;
	}
}
