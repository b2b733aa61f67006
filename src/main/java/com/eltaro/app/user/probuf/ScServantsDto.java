/*
 * Decodes the payload as Op.sc_servants, keeping the message in obj and the code in code, then
 * returns this object.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScServantsDto extends ProBuf {

    public ScServantsDto() {

    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_servants msg = Op.sc_servants.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
