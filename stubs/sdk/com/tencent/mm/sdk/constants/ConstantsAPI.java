// Stand-in for the WeChat SDK's ConstantsAPI: the type a payment answer reports in BaseResp.getType().
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
