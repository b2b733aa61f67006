package com.eltaro.app.user.widget.wheel;

import android.content.Context;

/**
 * Base for adapters that give each item's text through {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelAdapter {

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		CharSequence text = getItemText(index);
		return text == null ? null : text.toString();
	}
}
