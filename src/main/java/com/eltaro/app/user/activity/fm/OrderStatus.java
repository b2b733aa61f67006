package com.eltaro.app.user.activity.fm;

import java.io.Serializable;

/**
 * One order state: its number as text and what it means.
 */
public class OrderStatus implements Serializable {

	private String id;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
