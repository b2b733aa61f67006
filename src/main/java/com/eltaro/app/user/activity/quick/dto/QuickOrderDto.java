/*
 * Holds a location, a start and end time and an address, and carries them between Android
 * components as a Parcelable. writeToParcel writes the four fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in exactly that order, so the two
 * must change together.
 */
package com.eltaro.app.user.activity.quick.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.activity.address.dto.AddrDto;

public class QuickOrderDto implements Parcelable{
	//位置
	private BDLocation bdLocation;
	//开始时间
	private long startTime;
	//结束时间
	private long endTime;
	//地址
	private AddrDto addr;
	
	public QuickOrderDto() {
		super();
	}
	
	
	public AddrDto getAddr() {
		return addr;
	}


	public void setAddr(AddrDto addr) {
		this.addr = addr;
	}


	public BDLocation getBdLocation() {
		return bdLocation;
	}

	public void setBdLocation(BDLocation bdLocation) {
		this.bdLocation = bdLocation;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is location, start, end, address; reordering one side without the other would
		// misread the longs and objects.
		dest.writeParcelable(bdLocation, flags);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeParcelable(addr, flags);
	}
	public QuickOrderDto(Parcel in) {
		super();
		this.bdLocation = (BDLocation) in.readParcelable(BDLocation.class.getClassLoader());
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.addr = (AddrDto) in.readParcelable(AddrDto.class.getClassLoader());
	}
	
	/**
	 * Android uses this to rebuild instances and typed arrays from a Parcel; it must stay public
	 * static and named CREATOR.
	 */
	public static final Creator<QuickOrderDto> CREATOR = new Creator<QuickOrderDto>()
	{

		@Override
		public QuickOrderDto[] newArray(int size)
		{
			return new QuickOrderDto[size];
		}

		@Override
		public QuickOrderDto createFromParcel(Parcel in)
		{
			return new QuickOrderDto(in);
		}
	};
	 
}
