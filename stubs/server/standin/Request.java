// Stand-in for the app's server: one request as the app posts it (2-byte code + protobuf body),
// with the TOKEN and UID headers that HttpUtil sends after sign-in.
package standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public class Request {

	public final String path;
	public final int code;
	public final byte[] body;
	public final String token;
	public final String uid;
	public final State state;

	Request(String path, int code, byte[] body, String token, String uid, State state) {
		this.path = path;
		this.code = code;
		this.body = body;
		this.token = token;
		this.uid = uid;
		this.state = state;
	}

	public <T> T parse(Parser<T> parser) throws InvalidProtocolBufferException {
		return parser.parseFrom(body);
	}

	/**
	 * The signed-in user of this request (by its TOKEN header), or null.
	 */
	public User user() {
		return state.userByToken(token);
	}
}
