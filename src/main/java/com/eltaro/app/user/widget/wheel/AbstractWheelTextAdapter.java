package com.eltaro.app.user.widget.wheel;

import android.content.Context;

/**
 * Base for adapters that give each item's text through {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelAdapter {

	protected AbstractWheelTextAdapter(Context context) {
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public String getItem(int index) {
		CharSequence text = getItemText(index);
		return text == null ? null : text.toString();
	}
}
