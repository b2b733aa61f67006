/*
 * Decodes the payload as Op.cs_sc_recharege and stores the message and code on this object, which
 * it then returns.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class SsScRecharegeDto extends ProBuf {

    public SsScRecharegeDto() {

    }

    @Override
    public ProBuf executeDecode(int code, byte[] res)  throws InvalidProtocolBufferException {
        this.code = code;
        Op.cs_sc_recharege msg = Op.cs_sc_recharege.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
