// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only position, direction and four address parts, and parcels just these seven fields,
 * where the real class also has location type, radius, time and more.
 */
public class BDLocation implements Parcelable {
	double latitude;
	double longitude;
	float direction;
	String province;
	String city;
	String district;
	String street;

	BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDirection() {
		return direction;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(direction);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(street);
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel source) {
			BDLocation location = new BDLocation();
			location.latitude = source.readDouble();
			location.longitude = source.readDouble();
			location.direction = source.readFloat();
			location.province = source.readString();
			location.city = source.readString();
			location.district = source.readString();
			location.street = source.readString();
			return location;
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
