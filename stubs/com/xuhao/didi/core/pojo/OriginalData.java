// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.core.pojo;

/** One received frame: the header bytes and the body bytes (empty, not null, for a 0-length body). */
public class OriginalData {

    private byte[] mHeadBytes;
    private byte[] mBodyBytes;

    public byte[] getHeadBytes() {
        return mHeadBytes;
    }

    public void setHeadBytes(byte[] headBytes) {
        mHeadBytes = headBytes;
    }

    public byte[] getBodyBytes() {
        return mBodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        mBodyBytes = bodyBytes;
    }
}
