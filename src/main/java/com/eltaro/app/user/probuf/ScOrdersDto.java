/*
 * Parses bytes as Op.sc_orders into obj, records the code, and returns the same instance to the
 * caller.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScOrdersDto extends ProBuf {

    public ScOrdersDto() {

    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_orders msg = Op.sc_orders.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
