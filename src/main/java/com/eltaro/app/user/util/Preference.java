package com.eltaro.app.user.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltaro.app.user.dto.UserDto;

import msg.protobuf.data.Data;

/**
 * SharedPreferences of the app: the signed-in user's fields, the session token and flags.
 * getString gives null and getInt 0 for a missing key.
 */
public class Preference {

	private SharedPreferences sp;

	private Preference(Context context) {
		sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	/**
	 * A view on the app's preference file; the file itself is shared.
	 */
	public static Preference instance(Context context) {
		return new Preference(context);
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Stores the user's fields; a null token keeps the stored TOKEN.
	 */
	public void putLogin(Data.user_info info, String token) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UID", info.getId());
		editor.putString("USERNAME", info.getUsername());
		editor.putString("NICKNAME", info.getNickname());
		editor.putString("MOBILE", info.getMobile());
		editor.putString("EMAIL", info.getEmail());
		editor.putString("avtar", info.getAvatar());
		editor.putString("HASHID", info.getHashid());
		editor.putInt("GENDER", info.getGender());
		if (token != null) {
			editor.putString("TOKEN", token);
		}
		editor.commit();
	}

	public UserDto userInfo() {
		UserDto user = new UserDto();
		user.setId(getString("UID"));
		user.setUsername(getString("USERNAME"));
		user.setNickname(getString("NICKNAME"));
		user.setMobile(getString("MOBILE"));
		user.setEmail(getString("EMAIL"));
		user.setAvatar(getString("avtar"));
		user.setHashid(getString("HASHID"));
		user.setGender(getInt("GENDER"));
		return user;
	}

	/**
	 * Signs the user out: drops the user's fields, the token and the timeout flag.
	 */
	public void removeUserInfo() {
		sp.edit().remove("UID").remove("USERNAME").remove("NICKNAME").remove("MOBILE")
				.remove("EMAIL").remove("avtar").remove("HASHID").remove("GENDER")
				.remove("TOKEN").remove("ISTIMEOUT").commit();
	}
}
