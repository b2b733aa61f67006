/*
 * Bundles an order id with protobuf order, servant and user records so they can travel in a
 * Parcel. writeToParcel and the Parcel constructor must keep the same order, a long then four
 * serializables, because a Parcel is read back by position; CREATOR is what Android calls to
 * rebuild the object. setscOrderinfo fills all four records from one sc_orderinfo reply.
 */
package com.eltaro.app.user.activity.msg.dto;

import android.os.Parcel;
import android.os.Parcelable;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 用户必要的信息
 */
public class MsgOrderInfoDto implements Parcelable {
	/**
	 * Boxed, but written with writeLong, so it must not be null when the object is parceled.
	 */
	private Long orderId = 0L;
	private Data.orders_info ordersInfo;
	private Data.servant_info servantInfo;
	private Data.user_info userInfo;
	private Op.sc_servant_info scServantInfo;

	public static final Parcelable.Creator<MsgOrderInfoDto> CREATOR = new Creator<MsgOrderInfoDto>() {

		@Override
		public MsgOrderInfoDto[] newArray(int size) {
			return new MsgOrderInfoDto[size];
		}

		@Override
		public MsgOrderInfoDto createFromParcel(Parcel source) {
			return new MsgOrderInfoDto(source);
		}
	};

	public MsgOrderInfoDto() {
	}

	public MsgOrderInfoDto(Parcel source) {
		orderId = source.readLong();
		ordersInfo = (Data.orders_info) source.readSerializable();
		servantInfo = (Data.servant_info) source.readSerializable();
		userInfo = (Data.user_info) source.readSerializable();
		scServantInfo = (Op.sc_servant_info) source.readSerializable();

	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(orderId);
		dest.writeSerializable(ordersInfo);
		dest.writeSerializable(servantInfo);
		dest.writeSerializable(userInfo);
		dest.writeSerializable(scServantInfo);
	}

	public Data.orders_info getOrdersInfo() {
		return ordersInfo;
	}

	public void setOrdersInfo(Data.orders_info ordersInfo) {
		this.ordersInfo = ordersInfo;
	}

	public Data.servant_info getServantInfo() {
		return servantInfo;
	}

	public void setServantInfo(Data.servant_info servantInfo) {
		this.servantInfo = servantInfo;
	}

	public Data.user_info getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Data.user_info userInfo) {
		this.userInfo = userInfo;
	}

	public Op.sc_servant_info getScServantInfo() {
		return scServantInfo;
	}

	public void setScServantInfo(Op.sc_servant_info scServantInfo) {
		this.scServantInfo = scServantInfo;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public void setscOrderinfo(Op.sc_orderinfo data) {
		setScServantInfo(data.getSvinfo());
		setOrdersInfo(data.getOinfo());
		// The plain servant record is taken from inside the svinfo servant reply, so both servant
		// fields come from the same source.
		Data.servant_info servantInfo = data.getSvinfo().getSrinfo();
		setServantInfo(servantInfo);
		setUserInfo(data.getSinfo());
	}

}
