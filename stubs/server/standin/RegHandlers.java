// Stand-in for the app's server: the /reg codes (SMS codes, sign-in).
package standin;

import msg.protobuf.data.Op;

public class RegHandlers {

	public static final String PATH = "/reg";

	public static void register(Dispatcher d) {
		d.register(PATH, 102, RegHandlers::smsCode);
		d.register(PATH, 36644, RegHandlers::loginBySmsCode);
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
		return Reply.of(36644, Op.sc_loginrst.newBuilder()
				.setUinfo(user.info())
				.setToken(rq.state.newToken(user))
				.build());
	}
}
