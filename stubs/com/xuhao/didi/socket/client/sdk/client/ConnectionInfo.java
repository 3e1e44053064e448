// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk.client;

/** A server address: ip (or host name) and port. */
public class ConnectionInfo {

    private final String mIp;
    private final int mPort;

    public ConnectionInfo(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionInfo)) {
            return false;
        }
        ConnectionInfo other = (ConnectionInfo) o;
        return mPort == other.mPort && (mIp == null ? other.mIp == null : mIp.equals(other.mIp));
    }

    @Override
    public int hashCode() {
        return 31 * (mIp == null ? 0 : mIp.hashCode()) + mPort;
    }

    @Override
    public String toString() {
        return mIp + ":" + mPort;
    }
}
