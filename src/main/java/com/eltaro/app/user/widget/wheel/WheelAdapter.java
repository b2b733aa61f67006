package com.eltaro.app.user.widget.wheel;

/**
 * The items a {@link WheelView} shows, as text.
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * The text of the item, or null when index is out of range.
	 */
	String getItem(int index);
}
