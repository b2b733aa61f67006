/*
 * Turns payload bytes into Data.wallets_info, kept in obj next to the code, and returns this same
 * object.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Data;

public class WalletsInfoDto extends ProBuf {

    public WalletsInfoDto() {

    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Data.wallets_info msg = Data.wallets_info.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
