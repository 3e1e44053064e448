// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

/** One TCP connection to one address; it can be connected again after a disconnection. */
public interface IConnectionManager {

    ConnectionInfo getConnectionInfo();

    OkSocketOptions getOption();

    /** Replaces the options; the next frame read already uses the new reader protocol. */
    void option(OkSocketOptions options);

    void registerReceiver(ISocketActionListener listener);

    void unRegisterReceiver(ISocketActionListener listener);

    /** Connects on a new thread; does nothing while connecting or connected. */
    void connect();

    /** Closes the connection; listeners get onSocketDisconnection with a null exception. */
    void disconnect();

    boolean isConnect();

    /** Queues data for the writer thread; dropped when not connected. */
    void send(ISendable data);

    PulseManager getPulseManager();
}
