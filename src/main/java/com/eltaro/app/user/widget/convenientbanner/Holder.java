package com.eltaro.app.user.widget.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * get real user layout from this interface
 * 
 *
 */
public interface Holder<T> {

	/**
	 * create View and call this
	 * 
	 * @return
	 */
	View createView(Context context);

	/**
	 * @param context
	 *            context
	 * @param position
	 *            position in your data
	 * @param data
	 *            data
	 */
	void UpdateUI(Context context, int position, T data);
}
