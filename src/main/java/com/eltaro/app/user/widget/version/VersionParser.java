package com.eltaro.app.user.widget.version;

/**
 * 版本数据解析接口
 *
 */
public interface VersionParser {

	/**
	 * 解析版本数据
	 *
	 * @param data
	 *            JSON数据
	 * @return 版本信息
	 */
	Version onParse(String data);

}
