/*
 * A plain mutable bean whose getters and setters read and write each field directly, with no
 * checks or copying; the UserDto in the dto package extends it, so both names share these same
 * fields.
 */
package com.eltaro.app.user.activity.user.dto;

/**
 * The signed-in user as Preference stores it.
 */
public class UserDto {

	private String id;
	private String username;
	private String nickname;
	private String mobile;
	private String email;
	private String avatar;
	private String hashid;
	/**
	 * Stays 0 until setGender runs, while every text field stays null until its setter is called.
	 */
	private int gender;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
