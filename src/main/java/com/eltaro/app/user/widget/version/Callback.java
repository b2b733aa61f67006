/*
 * Receives the result of a version check; RemoteHandler passes null when the request or parse
 * fails.
 */
package com.eltaro.app.user.widget.version;

public interface Callback {
	void onVersion(final Version version);
}
