package com.eltaro.app.user.widget.version;

/**
 *  检测到新版本后提示用户的方式
 */
public enum NotifyStyle {
	/**
	 * 广播
	 */
	Broadcast 
	/***
	 * Dialog
	 */
	, Dialog
	/**
	 * Callback
	 */
	,Callback
}
