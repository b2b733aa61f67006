/*
 * Carries the inputs for placing a DIY order from one screen to the next: a Baidu location, the
 * servant info, the order date, the start and end hours and the user address. It is passed between
 * Android components as a Parcelable. The Parcel constructor reads the fields back in exactly the
 * order writeToParcel writes them. The three string helpers build display text from the stored
 * date and hours.
 */
package com.eltaro.app.user.activity.diy.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.activity.address.dto.AddrDto;
import com.eltaro.app.user.util.CalendarUtil;
import com.eltaro.app.user.util.DateUtil;

import msg.protobuf.data.Op;

/**
 * DIY下单所需，包括地址，开始时间，结束时间，日期等等
 *
 */
public class DIYOrderDto implements Parcelable {

	private BDLocation bdLocation; // 百度定位地址
	private Op.sc_servant_info servantInfo; // 阿姨信息
	/**
	 * Date held as a long and passed unchanged to DateUtil and CalendarUtil by the helpers below.
	 */
	private long orderdate; // Long类型日期
	/**
	 * A whole hour, because getWhenStr appends ":00"; the same holds for endTime.
	 */
	private int startTime; // 开始时间
	private int endTime; // 结束时间
	private AddrDto addr;// 用户地址

	public DIYOrderDto() {

	}

	// 解析器
	public static final Creator<DIYOrderDto> CREATOR = new Creator<DIYOrderDto>() {

		@Override
		public DIYOrderDto[] newArray(int size) {
			return new DIYOrderDto[size];
		}

		@Override
		public DIYOrderDto createFromParcel(Parcel source) {

			return new DIYOrderDto(source);
		}
	};

	// 解析 将数据从Parcel取出
	public DIYOrderDto(Parcel source) {
		// The read order must match writeToParcel: location, servant info, date, start hour, end
		// hour, address. If one side changes without the other, every later field reads the wrong
		// bytes.
		this.bdLocation = (BDLocation) source.readParcelable(BDLocation.class
				.getClassLoader());
		// The servant info travels as a Serializable rather than a Parcelable, so it is read with
		// readSerializable.
		this.servantInfo = (Op.sc_servant_info) source.readSerializable();
		this.orderdate = source.readLong();
		this.startTime = source.readInt();
		this.endTime = source.readInt();
		this.addr = source.readParcelable(AddrDto.class.getClassLoader());
	}

	public BDLocation getBdLocation() {
		return bdLocation;
	}

	public void setBdLocation(BDLocation bdLocation) {
		this.bdLocation = bdLocation;
	}

	public Op.sc_servant_info getServantInfo() {
		return servantInfo;
	}

	public long getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(long orderdate) {
		this.orderdate = orderdate;
	}

	public void setServantInfo(Op.sc_servant_info servantInfo) {
		this.servantInfo = servantInfo;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public AddrDto getAddr() {
		return addr;
	}

	public void setAddr(AddrDto addr) {
		this.addr = addr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the contract the Parcel constructor depends on.
		dest.writeParcelable(bdLocation, flags);
		dest.writeSerializable(servantInfo);
		dest.writeLong(orderdate);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
		dest.writeParcelable(addr, flags);
	}

	/**
	 * 获取订单开始字符串 格式为2015-06-30
	 */
	public String getStartTimeDateStr() {

		return DateUtil.parseToString(orderdate, "yyyy-MM-dd");
	}

	/**
	 * 获取6:00 - 8:00
	 */
	public String getWhenStr() {

		// The hours are not zero-padded, so startTime 6 and endTime 8 give "6:00 - 8:00", and
		// startTime 14 and endTime 16 give "14:00 - 16:00".
		return startTime + ":00" + " - " + endTime + ":00";
	}

	/**
	 * 获取 周一 之类的时间
	 */
	public String getWeekStr() {
		return CalendarUtil.getWeeksNameTotal(orderdate);
	}

}
