// Stand-in for the app's server: one user account as the server keeps it.
package standin;

import msg.protobuf.data.Data;

public class User {

	public final String uid;
	public String phone;
	public String pwd = "";
	/** empty until the user sets one */
	public String username = "";
	public String nickname = "";
	public String email = "";
	public int gender;
	public String avatar = "";

	User(String uid, String phone) {
		this.uid = uid;
		this.phone = phone;
	}

	/**
	 * The app keeps id as its UID (Preference.putLogin); uid carries the same value.
	 */
	public Data.user_info info() {
		return Data.user_info.newBuilder()
				.setUid(uid)
				.setId(uid)
				.setUsername(username)
				.setNickname(nickname)
				.setMobile(phone)
				.setEmail(email)
				.setGender(gender)
				.setAvatar(avatar)
				.setHashid(Integer.toHexString(uid.hashCode()))
				.build();
	}
}
