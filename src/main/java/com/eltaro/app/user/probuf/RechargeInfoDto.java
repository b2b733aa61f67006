/*
 * Parses the bytes as Data.recharge_info and keeps the result in obj with the code; malformed
 * bytes make parseFrom throw InvalidProtocolBufferException to the caller.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Data;

/**
 * 充值记录
 */
public class RechargeInfoDto extends ProBuf {

    public RechargeInfoDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res)   throws InvalidProtocolBufferException {

        this.code = code;
        Data.recharge_info msg = Data.recharge_info.parseFrom(res);
        this.obj = msg;

        return this;
    }

}
