// Stand-in for the app's server: one request code's answer, computed from the request and the state.
package standin;

public interface Handler {
	Reply handle(Request rq) throws Exception;
}
