package com.eltaro.app.user.activity.diy.dto;

/**
 * A free time span of a technician, from hour xstart to hour xend.
 */
public class SetimeDto {

	private int xstart;
	private int xend;

	public SetimeDto(int xstart, int xend) {
		this.xstart = xstart;
		this.xend = xend;
	}

	public int getXstart() {
		return xstart;
	}

	public int getXend() {
		return xend;
	}
}
