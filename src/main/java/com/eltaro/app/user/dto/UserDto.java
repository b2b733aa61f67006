package com.eltaro.app.user.dto;

/**
 * The same user record under the name the settings screen imports.
 */
public class UserDto extends com.eltaro.app.user.activity.user.dto.UserDto {
}
