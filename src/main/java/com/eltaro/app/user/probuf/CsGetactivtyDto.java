/*
 * Decodes a response body as Op.sc_activtys, storing it in obj with the given code and returning
 * this same object.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 活动列表
 */
public class CsGetactivtyDto extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_activtys msg = Op.sc_activtys.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
