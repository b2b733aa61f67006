/*
 * Plain holder of public key, value and parent strings and an Integer icon.
 */
package com.eltaro.app.user.util;

public class MapModel {
	public String key;
	public String value;
	public Integer icon;
	public String parent;
}
