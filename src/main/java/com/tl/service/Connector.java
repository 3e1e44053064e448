package com.tl.service;

import com.apkfuns.logutils.LogUtils;
import com.tl.common.WjApplication;
import com.tl.util.PreferencesUtils;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One plain TCP connection to the platform server: requests are queued and sent in order, and
 * every packet received is pushed to the listener.
 */
public class Connector {
    private static final int HEAD_LENGTH = 76;
    private static Connector instance;

    private ConnectorListener mConnectorListener;
    /**
     * Requests put before the connection is up wait here.
     */
    private final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
    private Socket socket;

    public interface ConnectorListener {
        void pushData(byte[] buff);
    }

    public static synchronized Connector getInstance() {
        if (instance == null) {
            instance = new Connector();
        }
        return instance;
    }

    public void setConnectorListener(ConnectorListener connectorListener) {
        this.mConnectorListener = connectorListener;
    }

    public void putRequest(byte[] request) {
        requests.add(request);
    }

    /**
     * Connects to the saved server (prefs "ip" and "port"); tag only names the caller in the log.
     * Sending runs on its own thread, reading on the calling one until the connection ends. Each
     * packet is framed by the dataLength at the start of its 76-byte header.
     */
    public void connect(String tag) {
        LogUtils.e("connector connect=" + tag);
        try {
            WjApplication app = WjApplication.getInstance();
            final Socket mSocket = new Socket(PreferencesUtils.getString(app, "ip"),
                    Integer.valueOf(PreferencesUtils.getString(app, "port")));
            socket = mSocket;
            final OutputStream out = mSocket.getOutputStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!mSocket.isClosed()) {
                            byte[] request = requests.poll(1, TimeUnit.SECONDS);
                            if (request != null) {
                                out.write(request);
                                out.flush();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("connector send err=" + e.getMessage());
                    }
                }
            }).start();

            DataInputStream in = new DataInputStream(mSocket.getInputStream());
            while (true) {
                byte[] head = new byte[HEAD_LENGTH];
                in.readFully(head);
                long dataLength = ByteBuffer.wrap(head, 0, 4).getInt() & 0xFFFFFFFFL;
                // A length shorter than the header still yields the header.
                byte[] packet = new byte[(int) Math.max(HEAD_LENGTH, dataLength)];
                System.arraycopy(head, 0, packet, 0, HEAD_LENGTH);
                in.readFully(packet, HEAD_LENGTH, packet.length - HEAD_LENGTH);
                if (mConnectorListener != null) {
                    mConnectorListener.pushData(packet);
                }
            }
        } catch (Exception e) {
            LogUtils.e("connector err=" + e.getMessage());
        } finally {
            close();
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
