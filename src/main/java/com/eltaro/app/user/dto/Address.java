package com.eltaro.app.user.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The contacts list, cached under "address".
 */
public class Address implements Serializable {

	private List<AddressDto> address;

	public List<AddressDto> getAddress() {
		return address;
	}
}
