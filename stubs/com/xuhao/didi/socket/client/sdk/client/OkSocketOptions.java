// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Immutable options of a connection; change them through new Builder(options)...build(). */
public class OkSocketOptions {

    /** Used when no reader protocol is set: a 4-byte header holding the body length. */
    private static final IReaderProtocol LENGTH_PREFIX = new IReaderProtocol() {
        @Override
        public int getHeaderLength() {
            return 4;
        }

        @Override
        public int getBodyLength(byte[] header, ByteOrder byteOrder) {
            return ByteBuffer.wrap(header).order(byteOrder).getInt();
        }
    };

    private IReaderProtocol mReaderProtocol = LENGTH_PREFIX;
    private ByteOrder mReadByteOrder = ByteOrder.BIG_ENDIAN;
    private boolean mConnectionHolden = true;
    private long mPulseFrequency = 5000;
    private int mPulseFeedLoseTimes = 5;
    private int mConnectTimeoutSecond = 3;

    private OkSocketOptions() {
    }

    public static OkSocketOptions getDefault() {
        return new OkSocketOptions();
    }

    public IReaderProtocol getReaderProtocol() {
        return mReaderProtocol;
    }

    public ByteOrder getReadByteOrder() {
        return mReadByteOrder;
    }

    /** false: OkSocket.open gives a new manager for this address instead of this one. */
    public boolean isConnectionHolden() {
        return mConnectionHolden;
    }

    /** Milliseconds between heartbeats. */
    public long getPulseFrequency() {
        return mPulseFrequency;
    }

    /** Heartbeats left without feed() before the connection is dropped. */
    public int getPulseFeedLoseTimes() {
        return mPulseFeedLoseTimes;
    }

    public int getConnectTimeoutSecond() {
        return mConnectTimeoutSecond;
    }

    public static class Builder {

        private final OkSocketOptions mOptions = new OkSocketOptions();

        public Builder() {
        }

        public Builder(OkSocketOptions options) {
            mOptions.mReaderProtocol = options.mReaderProtocol;
            mOptions.mReadByteOrder = options.mReadByteOrder;
            mOptions.mConnectionHolden = options.mConnectionHolden;
            mOptions.mPulseFrequency = options.mPulseFrequency;
            mOptions.mPulseFeedLoseTimes = options.mPulseFeedLoseTimes;
            mOptions.mConnectTimeoutSecond = options.mConnectTimeoutSecond;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            mOptions.mReaderProtocol = readerProtocol == null ? LENGTH_PREFIX : readerProtocol;
            return this;
        }

        public Builder setReadByteOrder(ByteOrder byteOrder) {
            mOptions.mReadByteOrder = byteOrder;
            return this;
        }

        public Builder setConnectionHolden(boolean connectionHolden) {
            mOptions.mConnectionHolden = connectionHolden;
            return this;
        }

        public OkSocketOptions build() {
            return new Builder(mOptions).mOptions;
        }
    }
}
