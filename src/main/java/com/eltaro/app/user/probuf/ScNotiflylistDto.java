/*
 * Decodes the payload as Op.sc_notiflylist and returns this object with obj holding the message
 * and code holding the given code.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScNotiflylistDto extends ProBuf {

    public ScNotiflylistDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_notiflylist msg = Op.sc_notiflylist.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
