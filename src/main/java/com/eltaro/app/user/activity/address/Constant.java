/*
 * Holds a request code shared by activities in this package.
 */
package com.eltaro.app.user.activity.address;

public class Constant {
	public final static int REQUEST_CODE=1;
	
}
