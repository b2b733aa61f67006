/*
 * Decodes a single Op.sc_servant message into obj along with its code; parse errors propagate to
 * the caller.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScServantDto extends ProBuf {

    public ScServantDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_servant msg = Op.sc_servant.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
