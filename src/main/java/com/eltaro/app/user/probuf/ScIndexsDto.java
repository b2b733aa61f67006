/*
 * Decodes the payload as Op.sc_indexs and returns this object. Invalid bytes throw after code is
 * set but before obj changes.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 主页
 */
public class ScIndexsDto extends ProBuf {

    public ScIndexsDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_indexs msg = Op.sc_indexs.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
