/*
 * Turns the payload into Op.sc_orderinfo, stored in obj together with the code; malformed input
 * raises InvalidProtocolBufferException.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScOrderinfoDto extends ProBuf {

    public ScOrderinfoDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_orderinfo msg = Op.sc_orderinfo.parseFrom(res);
        this.obj = msg;
        return this;
    }
}
