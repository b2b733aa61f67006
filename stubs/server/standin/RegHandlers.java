// Stand-in for the app's server: the /reg codes (SMS codes, sign-in, sign-up, passwords, the
// user's own data) and the feedback the app posts on /servant; and for the picture storage the
// avatar goes to, on the plain HTTP port: the upload host (form uploads) and the avatar host
// that serves the pictures back.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class RegHandlers {

	public static final String PATH = "/reg";

	public static void register(Dispatcher d) {
		d.register(PATH, 102, RegHandlers::smsCode);
		d.register(PATH, 36644, RegHandlers::loginBySmsCode);
		d.register(PATH, 106, RegHandlers::login);
		d.register(PATH, 101, RegHandlers::signUp);
		d.register(PATH, 105, RegHandlers::changePwd);
		d.register(PATH, 107, RegHandlers::resetPwd);
		d.register(PATH, 10696, RegHandlers::updateUser);
		d.register(PATH, 32472, RegHandlers::userInfo);
		d.register("/servant", 6302, RegHandlers::feedback);
		Codes.define(PHONE_REGISTERED, "该手机号已注册");
		Codes.define(USER_NOT_EXIST, "用户不存在");
		Codes.define(OLD_PWD_WRONG, "原密码错误");
		Codes.define(PWD_WRONG, "手机号码或密码错误");
	}

	public static final int PHONE_REGISTERED = 4;
	public static final int USER_NOT_EXIST = 5;
	public static final int OLD_PWD_WRONG = 6;
	public static final int PWD_WRONG = 7;

	/**
	 * The feedback texts the app sent, with the uid ("" for a guest) before each.
	 */
	public static class Feedbacks {
		public final List<String> list = new ArrayList<String>();
	}

	public static final String UPLOAD_HOST = "upload.example";
	public static final String AVATAR_HOST = "avatar-cdn.example";

	/**
	 * The uploaded pictures by key.
	 */
	public static class Pictures {
		public final Map<String, byte[]> byKey = new ConcurrentHashMap<String, byte[]>();
	}

	/**
	 * Plain HTTP for the picture hosts: a form upload (multipart token, key, file) to the upload
	 * host keeps the file under its key (the file's SHA-1 when none is given) and answers
	 * {"hash","key"}; a GET on the avatar host serves a kept picture. False for other hosts.
	 */
	static boolean plainHttp(HttpExchange ex, byte[] body, State state) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
		Pictures pictures = state.area(Pictures.class);
		if (host.equals(AVATAR_HOST) && "GET".equals(ex.getRequestMethod())) {
			byte[] picture = pictures.byKey.get(ex.getRequestURI().getPath().substring(1));
			if (picture == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, picture.length);
				ex.getResponseBody().write(picture);
			}
			return true;
		}
		if (!host.equals(UPLOAD_HOST) || !"POST".equals(ex.getRequestMethod())) {
			return false;
		}
		Map<String, byte[]> form = formFields(ex.getRequestHeaders().getFirst("Content-Type"), body);
		byte[] file = form.get("file");
		String answer;
		int status = 200;
		if (form.get("token") == null || form.get("token").length == 0) {
			status = 401;
			answer = "{\"error\":\"token not specified\"}";
		} else if (file == null) {
			status = 400;
			answer = "{\"error\":\"file not specified\"}";
		} else {
			String hash = sha1(file);
			String key = form.get("key") == null ? hash : new String(form.get("key"), StandardCharsets.UTF_8);
			pictures.byKey.put(key, file);
			StandInServer.log("upload: " + file.length + " bytes kept as " + key);
			answer = "{\"hash\":\"" + hash + "\",\"key\":\"" + key + "\"}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		return true;
	}

	/**
	 * The fields of a multipart/form-data body by name.
	 */
	static Map<String, byte[]> formFields(String contentType, byte[] body) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return fields;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headEnd + 4, part.length() - 2);
			fields.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return fields;
	}

	static String sha1(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The reply of a sign-in or sign-up: the user with a new token.
	 */
	static Reply signedIn(int code, Request rq, User user) {
		return Reply.of(code, Op.sc_loginrst.newBuilder()
				.setUinfo(user.info())
				.setToken(rq.state.newToken(user))
				.build());
	}

	/**
	 * 102: "sends" a new code to the phone (printed to the log) and answers return code 1.
	 */
	static Reply smsCode(Request rq) throws Exception {
		Op.cs_rq_sms sms = rq.parse(Op.cs_rq_sms.parser());
		String phone = sms.getCode().getPhone();
		String code = rq.state.newSmsCode(phone);
		StandInServer.log("SMS to " + phone + " (type " + sms.getCodetype() + "): code " + code);
		return Reply.returncode(Codes.OK);
	}

	/**
	 * 36644: signs in with the phone's SMS code, making the user on first sign-in; a wrong code
	 * answers SMS_CODE_WRONG.
	 */
	static Reply loginBySmsCode(Request rq) throws Exception {
		Op.cs_rq_login login = rq.parse(Op.cs_rq_login.parser());
		String phone = login.getPbdata().getPhone();
		if (!rq.state.useSmsCode(phone, login.getSmscode())) {
			return Reply.returncode(Codes.SMS_CODE_WRONG);
		}
		User user = rq.state.userByPhone(phone);
		if (user == null) {
			user = rq.state.addUser(phone);
		}
		return signedIn(36644, rq, user);
	}

	/**
	 * 106: signs in the user of the phone when the password matches; a user with no password set
	 * can't sign in by password.
	 */
	static Reply login(Request rq) throws Exception {
		Data.login_info info = rq.parse(Op.cs_rq_login.parser()).getPbdata();
		User user = rq.state.userByPhone(info.getPhone());
		if (user == null) {
			return Reply.returncode(USER_NOT_EXIST);
		}
		if (user.pwd.isEmpty() || !user.pwd.equals(info.getPwd())) {
			return Reply.returncode(PWD_WRONG);
		}
		return signedIn(106, rq, user);
	}

	/**
	 * 101: registers the phone with a password after checking its SMS code; a user who signed in
	 * by code before and has no password yet gets one. Answers with the signed-in user.
	 */
	static Reply signUp(Request rq) throws Exception {
		Data.reguser_info info = rq.parse(Op.cs_rq_reguser.parser()).getUserinfo();
		if (!rq.state.useSmsCode(info.getPhone(), info.getSmscode())) {
			return Reply.returncode(Codes.SMS_CODE_WRONG);
		}
		User user = rq.state.userByPhone(info.getPhone());
		if (user != null && !user.pwd.isEmpty()) {
			return Reply.returncode(PHONE_REGISTERED);
		}
		if (user == null) {
			user = rq.state.addUser(info.getPhone());
		}
		user.pwd = info.getPwd();
		return signedIn(101, rq, user);
	}

	/**
	 * 105: sets the new password when the old one matches the phone's.
	 */
	static Reply changePwd(Request rq) throws Exception {
		Data.uppwd_info info = rq.parse(Op.cs_rq_uppwd.parser()).getPbdata();
		User user = rq.state.userByPhone(info.getPhone());
		if (user == null) {
			return Reply.returncode(USER_NOT_EXIST);
		}
		if (!user.pwd.equals(info.getOldpwd())) {
			return Reply.returncode(OLD_PWD_WRONG);
		}
		user.pwd = info.getNewpwd();
		return Reply.returncode(Codes.OK);
	}

	/**
	 * 107: a lost password; the phone's SMS code sets the new one.
	 */
	static Reply resetPwd(Request rq) throws Exception {
		Data.reguser_info info = rq.parse(Op.cs_rq_reguser.parser()).getUserinfo();
		if (!rq.state.useSmsCode(info.getPhone(), info.getSmscode())) {
			return Reply.returncode(Codes.SMS_CODE_WRONG);
		}
		User user = rq.state.userByPhone(info.getPhone());
		if (user == null) {
			return Reply.returncode(USER_NOT_EXIST);
		}
		user.pwd = info.getPwd();
		return Reply.returncode(Codes.OK);
	}

	/**
	 * 10696: the signed-in user changes their own data. The app sends only what changes (name,
	 * avatar, email) or the whole record; a record with neither name nor avatar is a change of
	 * gender. The phone is the account and stays.
	 */
	static Reply updateUser(Request rq) throws Exception {
		Data.user_info info = rq.parse(Data.user_info.parser());
		User user = rq.user();
		if (user == null || !user.uid.equals(info.getUid())) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		if (!info.getUsername().isEmpty()) {
			user.username = info.getUsername();
		}
		if (!info.getAvatar().isEmpty()) {
			user.avatar = info.getAvatar();
		}
		if (!info.getEmail().isEmpty()) {
			user.email = info.getEmail();
		}
		if (!info.getNickname().isEmpty()) {
			user.nickname = info.getNickname();
		}
		if (info.getUsername().isEmpty() && info.getAvatar().isEmpty()) {
			user.gender = info.getGender();
		}
		return Reply.returncode(Codes.OK);
	}

	/**
	 * 32472: the user's data by uid.
	 */
	static Reply userInfo(Request rq) throws Exception {
		User user = rq.state.userByUid(rq.parse(Op.cs_action_qy.parser()).getId());
		if (user == null) {
			return Reply.returncode(USER_NOT_EXIST);
		}
		return Reply.of(32472, user.info());
	}

	/**
	 * 6302: keeps the feedback.
	 */
	static Reply feedback(Request rq) throws Exception {
		Data.feedback_info fd = rq.parse(Op.cs_feedback.parser()).getFd();
		Feedbacks feedbacks = rq.state.area(Feedbacks.class);
		synchronized (feedbacks) {
			feedbacks.list.add(fd.getUid() + " " + fd.getContent());
		}
		StandInServer.log("feedback from " + fd.getUid() + ": " + fd.getContent());
		return Reply.returncode(Codes.OK);
	}
}
