/*
 * Receives the position of a clicked banner item.
 */
package com.eltaro.app.user.widget.convenientbanner;

public interface OnItemClickListener {
	void onItemClick(int position);
}
