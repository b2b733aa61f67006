/*
 * Parses Op.sc_code into obj; ChangepwdActivity's callback tests obj for exactly this type to read
 * the return code.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScCodeDto extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_code msg = Op.sc_code.parseFrom(res);
        this.obj = msg;
        return this;
    }
}
