/*
 * Holds one address with its contact and can travel in an Intent either as a Parcelable or as a
 * Serializable. The Parcel constructor reads the five fields in the same order that writeToParcel
 * writes them: main, deatils, name, phone, then gender.
 */
package com.eltaro.app.user.activity.address.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A saved address with its contact: the area (main), the street details, name, phone and gender.
 */
public class AddrDto implements Parcelable, Serializable {

	private String main;
	private String deatils;
	private String name;
	private String phone;
	private int gender;

	public AddrDto(String main, String deatils, String name, String phone, int gender) {
		this.main = main;
		this.deatils = deatils;
		this.name = name;
		this.phone = phone;
		this.gender = gender;
	}

	/**
	 * Used by CREATOR. The read order must match writeToParcel, or values land in the wrong
	 * fields.
	 */
	protected AddrDto(Parcel in) {
		main = in.readString();
		deatils = in.readString();
		name = in.readString();
		phone = in.readString();
		gender = in.readInt();
	}

	public String getMain() {
		return main;
	}

	public String getDeatils() {
		return deatils;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getGender() {
		return gender;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(main);
		dest.writeString(deatils);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeInt(gender);
	}

	/**
	 * Parcelable requires this field to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<AddrDto> CREATOR = new Creator<AddrDto>() {
		@Override
		public AddrDto createFromParcel(Parcel in) {
			return new AddrDto(in);
		}

		@Override
		public AddrDto[] newArray(int size) {
			return new AddrDto[size];
		}
	};
}
