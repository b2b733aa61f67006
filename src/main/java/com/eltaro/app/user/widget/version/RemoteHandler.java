package com.eltaro.app.user.widget.version;

import java.io.IOException;

/**
 * 远程处理器
 *
 */
public abstract class RemoteHandler implements Runnable {

	private String url;
	private Callback callback;
	private VersionParser parser;

	/**
	 * 设置新版本信息获取参数
	 *
	 * @param url
	 * @param parser
	 * @param callback
	 */
	final void setOptions(final String url, final VersionParser parser, final Callback callback) {
		this.url = url;
		this.parser = parser;
		this.callback = callback;
	}

	/**
	 * 请求远程信息
	 *
	 * @param url 接口地址
	 * @return 接口响应信息
	 * @throws IOException
	 */
	public abstract String request(String url) throws IOException;

	@Override
	public final void run() {
		Version version = null;
		try {
			// 调用 request() 然后调用 parser.onParse()
			version = parser.onParse(request(url));
		} catch (final Exception e) {
		}
		callback.onVersion(version);
	}

}
