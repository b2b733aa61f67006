/*
 * Reads the payload as Op.sc_areadlytime; the message goes into obj, the code into code, and this
 * object is returned.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScAreadlyTimeDto extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_areadlytime msg = Op.sc_areadlytime.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
