/*
 * Wraps the list of OrderStatus entries so it can be stored as one Serializable object; the list
 * is set and read back unchanged.
 */
package com.eltaro.app.user.activity.diy.dto;

import com.eltaro.app.user.activity.fm.OrderStatus;

import java.io.Serializable;
import java.util.List;

/**
 * The order state texts, cached under "status".
 */
public class Status implements Serializable {

	private List<OrderStatus> status;

	public List<OrderStatus> getStatus() {
		return status;
	}

	public void setStatus(List<OrderStatus> status) {
		this.status = status;
	}
}
