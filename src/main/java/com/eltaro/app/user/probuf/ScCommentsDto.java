/*
 * Decodes payload bytes as Op.sc_comments and stores the message in obj with the code; decoding
 * errors propagate as InvalidProtocolBufferException.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 评论
 */
public class ScCommentsDto extends ProBuf {

    public ScCommentsDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res)  throws InvalidProtocolBufferException
    {
        this.code = code;
        Op.sc_comments msg = Op.sc_comments.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
