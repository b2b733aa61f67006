// Stand-in for the app's server: a reply as ProBufFactory.decode reads it, a 2-byte code that
// selects the message type and the protobuf message.
package standin;

import com.google.protobuf.MessageLite;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class Reply {

	/**
	 * The reply code that ProBufFactory decodes as Op.sc_code.
	 */
	public static final int SC_CODE = 103;

	public final int code;
	public final MessageLite msg;

	public Reply(int code, MessageLite msg) {
		this.code = code;
		this.msg = msg;
	}

	public static Reply of(int code, MessageLite msg) {
		return new Reply(code, msg);
	}

	/**
	 * An Op.sc_code carrying a return code (Codes): 1 is success, the rest are errors.
	 */
	public static Reply returncode(int returncode) {
		return new Reply(SC_CODE, Op.sc_code.newBuilder()
				.setReturncode(Data.returncode_info.newBuilder().setReturncode(returncode)).build());
	}

	public byte[] toBytes() {
		byte[] body = msg.toByteArray();
		byte[] out = new byte[2 + body.length];
		out[0] = (byte) (code >> 8);
		out[1] = (byte) code;
		System.arraycopy(body, 0, out, 2, body.length);
		return out;
	}
}
