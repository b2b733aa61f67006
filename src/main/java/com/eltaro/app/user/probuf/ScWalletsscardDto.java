/*
 * Reads payload bytes as Op.sc_walletsscard. The code is set before parsing, so a failure leaves
 * obj as it was.
 */
package com.eltaro.app.user.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class ScWalletsscardDto extends ProBuf {

    public ScWalletsscardDto() {
    }

    @Override
    public ProBuf executeDecode(int code, byte[] res) throws InvalidProtocolBufferException {
        this.code = code;
        Op.sc_walletsscard msg = Op.sc_walletsscard.parseFrom(res);
        this.obj = msg;
        return this;
    }

}
