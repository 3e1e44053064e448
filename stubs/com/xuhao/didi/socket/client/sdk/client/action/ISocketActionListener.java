// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk.client.action;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

/**
 * Connection events. They are called on the connection's own threads, never on the main thread:
 * the connection thread calls (in this order) onSocketConnectionSuccess, onSocketIOThreadStart,
 * onSocketReadResponse for each frame, onSocketIOThreadShutdown, onSocketDisconnection (or only
 * onSocketConnectionFailed); the writer thread calls onSocketWriteResponse / onPulseSend after
 * each write.
 */
public interface ISocketActionListener {

    void onSocketIOThreadStart(String action);

    void onSocketIOThreadShutdown(String action, Exception e);

    /** e is null when disconnect() was called, else the cause (read error, lost heartbeat). */
    void onSocketDisconnection(ConnectionInfo info, String action, Exception e);

    void onSocketConnectionSuccess(ConnectionInfo info, String action);

    void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e);

    void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data);

    void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data);

    void onPulseSend(ConnectionInfo info, IPulseSendable data);
}
