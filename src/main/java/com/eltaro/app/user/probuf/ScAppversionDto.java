/*
 * Turns a response payload into Op.sc_appversion, saving it in obj alongside the code, and returns
 * the same object.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScAppversionDto extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_appversion msg = Op.sc_appversion.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
