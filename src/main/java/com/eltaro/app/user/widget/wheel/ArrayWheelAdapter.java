/*
 * Adapts an array to WheelAdapter, giving each item's toString as its text.
 */
package com.eltaro.app.user.widget.wheel;

/**
 * Shows the first length items of an array.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	/**
	 * The count reported to the wheel, which may be less than items.length.
	 */
	private int length;

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}
}
