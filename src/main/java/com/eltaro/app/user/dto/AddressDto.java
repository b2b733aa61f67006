package com.eltaro.app.user.dto;

import java.io.Serializable;

/**
 * One entry of the cached contacts list.
 */
public class AddressDto implements Serializable {
}
