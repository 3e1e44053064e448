// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk.client.connection;

import android.util.Log;

import com.xuhao.didi.core.exceptions.ReadException;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The TCP client. Threading: every callback runs on this connection's own threads, none is posted
 * to the main looper (the app's listeners only post EventBus events, send, and decode). Each
 * connect() starts one connection thread that connects, then reads frames; it calls
 * onSocketConnectionFailed, or onSocketConnectionSuccess, onSocketIOThreadStart,
 * onSocketReadResponse per frame, and at the end onSocketIOThreadShutdown and
 * onSocketDisconnection. A writer thread writes what send() queued and then calls
 * onSocketWriteResponse (onPulseSend for heartbeats). The connection is already marked closed
 * (isConnect() false, connect() allowed again) when onSocketConnectionFailed /
 * onSocketDisconnection run. A listener that throws is logged and skipped.
 */
public class ConnectionManager implements IConnectionManager {

    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_THREAD_START = "action_read_thread_start";
    public static final String ACTION_READ_THREAD_SHUTDOWN = "action_read_thread_shutdown";
    public static final String ACTION_READ_COMPLETE = "action_read_complete";
    public static final String ACTION_WRITE_COMPLETE = "action_write_complete";

    private static final String TAG = "OkSocket";
    private static final int MAX_BODY_LENGTH = 10 * 1024 * 1024;

    private final ConnectionInfo mInfo;
    private final List<ISocketActionListener> mListeners = new CopyOnWriteArrayList<>();
    private final PulseManager mPulseManager = new PulseManager(this);
    private volatile OkSocketOptions mOptions = OkSocketOptions.getDefault();
    private Session mSession; // the live connection, guarded by this

    public ConnectionManager(ConnectionInfo info) {
        mInfo = info;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return mInfo;
    }

    @Override
    public OkSocketOptions getOption() {
        return mOptions;
    }

    @Override
    public void option(OkSocketOptions options) {
        if (options != null) {
            mOptions = options;
        }
    }

    @Override
    public void registerReceiver(ISocketActionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unRegisterReceiver(ISocketActionListener listener) {
        mListeners.remove(listener);
    }

    /** Stand-in only (for OkSocket.closeAll): forgets every listener. */
    public void unRegisterAll() {
        mListeners.clear();
    }

    @Override
    public synchronized void connect() {
        if (mSession == null) {
            mSession = new Session();
            new Thread(mSession, "OkSocket-io " + mInfo).start();
        }
    }

    @Override
    public void disconnect() {
        disconnect(null);
    }

    /** Ends the connection; cause (null for a plain disconnect) goes to onSocketDisconnection. */
    void disconnect(Exception cause) {
        Session session = current();
        if (session != null) {
            session.shut(cause, true);
        }
    }

    @Override
    public boolean isConnect() {
        Session session = current();
        return session != null && session.mConnected;
    }

    @Override
    public void send(ISendable data) {
        Session session = current();
        if (data != null && session != null && session.mConnected) {
            session.mQueue.offer(data);
        } else {
            Log.w(TAG, "send dropped, not connected: " + mInfo);
        }
    }

    @Override
    public PulseManager getPulseManager() {
        return mPulseManager;
    }

    private synchronized Session current() {
        return mSession;
    }

    private interface Event {
        void call(ISocketActionListener listener);
    }

    private void dispatch(Event event) {
        for (ISocketActionListener listener : mListeners) {
            try {
                event.call(listener);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed on " + mInfo, e);
            }
        }
    }

    /** One connection attempt and, if it succeeds, its reading (run) and writing threads. */
    private final class Session implements Runnable {

        final BlockingQueue<ISendable> mQueue = new LinkedBlockingQueue<>();
        volatile boolean mConnected;
        private final Socket mSocket = new Socket();
        private volatile Thread mWriter;
        private boolean mClosed; // guarded by this
        private Exception mCause; // guarded by this

        /**
         * The first call closes the session (later calls do nothing and return false): keeps the
         * cause, stops the heartbeat, frees the manager for connect() and closes the socket, which
         * ends both threads.
         */
        boolean shut(Exception cause, boolean requested) {
            synchronized (this) {
                if (mClosed) {
                    return false;
                }
                mClosed = true;
                mCause = cause;
                mConnected = false;
            }
            mPulseManager.stop();
            synchronized (ConnectionManager.this) {
                if (mSession == this) {
                    mSession = null;
                }
            }
            try {
                mSocket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            Thread writer = mWriter;
            if (writer != null) {
                writer.interrupt();
            }
            return true;
        }

        private synchronized Exception cause() {
            return mCause;
        }

        @Override
        public void run() {
            try {
                mSocket.connect(new InetSocketAddress(mInfo.getIp(), mInfo.getPort()),
                        mOptions.getConnectTimeoutSecond() * 1000);
            } catch (final Exception e) {
                if (shut(e, false)) {
                    dispatch(l -> l.onSocketConnectionFailed(mInfo, ACTION_CONNECTION_FAILED, e));
                } else { // disconnect() while connecting
                    dispatch(l -> l.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, cause()));
                }
                return;
            }
            boolean connected;
            synchronized (this) {
                connected = !mClosed;
                mConnected = connected;
            }
            if (!connected) { // disconnect() while connecting
                dispatch(l -> l.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, cause()));
                return;
            }
            mWriter = new Thread(this::write, "OkSocket-write " + mInfo);
            mWriter.start();
            dispatch(l -> l.onSocketConnectionSuccess(mInfo, ACTION_CONNECTION_SUCCESS));
            dispatch(l -> l.onSocketIOThreadStart(ACTION_READ_THREAD_START));
            Exception error;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
                while (true) {
                    final OriginalData data = read(in);
                    dispatch(l -> l.onSocketReadResponse(mInfo, ACTION_READ_COMPLETE, data));
                }
            } catch (Exception e) {
                error = e;
            }
            shut(error, false);
            final Exception cause = cause();
            dispatch(l -> l.onSocketIOThreadShutdown(ACTION_READ_THREAD_SHUTDOWN, cause));
            dispatch(l -> l.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, cause));
        }

        /** One frame: header, then the body length the reader protocol gives for it. */
        private OriginalData read(DataInputStream in) throws IOException {
            OkSocketOptions options = mOptions;
            IReaderProtocol protocol = options.getReaderProtocol();
            int headLength = protocol.getHeaderLength();
            if (headLength <= 0) {
                throw new ReadException("header length " + headLength + " from the reader protocol");
            }
            byte[] head = new byte[headLength];
            in.readFully(head);
            int bodyLength = protocol.getBodyLength(head, options.getReadByteOrder());
            if (bodyLength < 0 || bodyLength > MAX_BODY_LENGTH) {
                throw new ReadException("body length " + bodyLength + " from the reader protocol");
            }
            byte[] body = new byte[bodyLength];
            in.readFully(body);
            OriginalData data = new OriginalData();
            data.setHeadBytes(head);
            data.setBodyBytes(body);
            return data;
        }

        private void write() {
            try {
                OutputStream out = mSocket.getOutputStream();
                while (true) {
                    final ISendable data = mQueue.take();
                    byte[] bytes;
                    try {
                        bytes = data.parse();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "parse() failed, not sent: " + data, e);
                        continue;
                    }
                    if (bytes == null) {
                        continue;
                    }
                    out.write(bytes);
                    out.flush();
                    if (data instanceof IPulseSendable) {
                        dispatch(l -> l.onPulseSend(mInfo, (IPulseSendable) data));
                    } else {
                        dispatch(l -> l.onSocketWriteResponse(mInfo, ACTION_WRITE_COMPLETE, data));
                    }
                }
            } catch (InterruptedException e) {
                // shut() ends the writer
            } catch (IOException e) {
                shut(e, false);
            }
        }
    }
}
