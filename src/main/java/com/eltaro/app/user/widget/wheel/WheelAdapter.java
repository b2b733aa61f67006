package com.eltaro.app.user.widget.wheel;

/**
 * The items a {@link WheelView} shows, as text.
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
