/*
 * Carries one version record and writes it to a Parcel, or rebuilds it from one, so it can be
 * passed in intents and bundles.
 */
package com.eltaro.app.user.widget.version;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A released version: its number, what is new in it and where its apk is.
 */
public class Version implements Parcelable {

	public int code;
	public String note;
	public String url;

	public Version(int code, String note, String url) {
		this.code = code;
		this.note = note;
		this.url = url;
	}

	/**
	 * Reads the int, then the two strings, in the order writeToParcel writes them; the two methods
	 * must change together.
	 */
	protected Version(Parcel in) {
		code = in.readInt();
		note = in.readString();
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(note);
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable needs this CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<Version> CREATOR = new Creator<Version>() {
		@Override
		public Version createFromParcel(Parcel in) {
			return new Version(in);
		}

		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}
	};
}
