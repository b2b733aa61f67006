/*
 * Parses the bytes into Op.sc_loginrst. The code is assigned first, so a parse failure leaves code
 * updated but obj unchanged.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScLoginrstDto extends ProBuf {

    public ScLoginrstDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_loginrst msg = Op.sc_loginrst.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
