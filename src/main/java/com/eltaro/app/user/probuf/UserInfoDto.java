/*
 * Parses the payload into Data.user_info, saving it in obj with the code;
 * InvalidProtocolBufferException reaches the caller on bad bytes.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Data;

public class UserInfoDto extends ProBuf {

    public UserInfoDto() {

    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Data.user_info msg;

        msg = Data.user_info.parseFrom(res);
        this.obj = msg;

        return this;
    }

}
