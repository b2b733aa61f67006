// Stand-in for the app's server: one request as the app posts it (the protobuf body after the
// 2-byte code), with the TOKEN header that HttpUtil sends after sign-in.
package standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public class Request {

	public final byte[] body;
	public final String token;
	public final State state;

	Request(byte[] body, String token, State state) {
		this.body = body;
		this.token = token;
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
