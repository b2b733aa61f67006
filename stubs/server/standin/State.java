// Stand-in for the app's server: the data it keeps in memory. Users, tokens and SMS codes are
// here; each area keeps its own data in a class of its own, reached with area(Class).
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class State {

	private final Map<String, User> usersByPhone = new ConcurrentHashMap<String, User>();
	private final Map<String, User> usersByUid = new ConcurrentHashMap<String, User>();
	private final Map<String, String> uidByToken = new ConcurrentHashMap<String, String>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<Class<?>, Object> areas = new ConcurrentHashMap<Class<?>, Object>();
	private final AtomicLong nextUid = new AtomicLong(10001);
	private final SecureRandom random = new SecureRandom();

	/**
	 * The app version the server offers in /version.json; the app's own is
	 * ContantsUtil.Config.version.
	 */
	public volatile int versionCode = 1;
	public volatile String versionNote = "";
	public volatile String versionUrl = "http://cdn.example/user.apk";

	/**
	 * Makes a new 4-digit code for the phone (the app accepts 3 to 4 digits), keeps it and
	 * returns it.
	 */
	public String newSmsCode(String phone) {
		String code = Integer.toString(1000 + random.nextInt(9000));
		smsCodes.put(phone, code);
		return code;
	}

	/**
	 * The last code sent to the phone and not yet used, or null.
	 */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/**
	 * True when code is the phone's current code; the code is used up by a match.
	 */
	public boolean useSmsCode(String phone, int code) {
		String kept = smsCodes.get(phone);
		if (kept != null && Integer.parseInt(kept) == code) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	public User userByPhone(String phone) {
		return usersByPhone.get(phone);
	}

	public User userByUid(String uid) {
		return uid == null ? null : usersByUid.get(uid);
	}

	public synchronized User addUser(String phone) {
		User user = new User(Long.toString(nextUid.getAndIncrement()), phone);
		usersByPhone.put(phone, user);
		usersByUid.put(user.uid, user);
		return user;
	}

	public String newToken(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		uidByToken.put(token, user.uid);
		return token;
	}

	public User userByToken(String token) {
		return token == null ? null : userByUid(uidByToken.get(token));
	}

	/**
	 * The data object of one area (orders, contacts, wallets...), made on first use with its
	 * no-argument constructor.
	 */
	@SuppressWarnings("unchecked")
	public <T> T area(Class<T> type) {
		Object data = areas.get(type);
		if (data == null) {
			synchronized (areas) {
				data = areas.get(type);
				if (data == null) {
					try {
						data = type.getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
					areas.put(type, data);
				}
			}
		}
		return (T) data;
	}
}
