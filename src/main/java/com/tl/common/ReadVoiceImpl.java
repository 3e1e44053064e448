package com.tl.common;

import com.apkfuns.logutils.LogUtils;
import com.tl.activity.VideoViopSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The talk connection: reads the device's audio frames like ReadAudioImpl and sends the
 * microphone's frames the other way (send).
 */
public abstract class ReadVoiceImpl {
    /**
     * Frame header size, and where its body length sits.
     */
    private static final int HEAD_LENGTH = 23;
    private static final int LENGTH_OFFSET = 11;
    /**
     * Type byte of an outgoing G.711 A-law frame, the one readers map to codec 0x10007.
     */
    private static final int TYPE_G711A = 0x17;

    // Cleared by close() on another thread.
    volatile boolean isWhileVoice = true;
    Socket sock_Voice;
    OutputStream outStream;
    private DataInputStream mInputStream;

    public abstract void onReceive(byte[] head, byte[] body, int type);
    public abstract void onCreate(String s, Socket a);
    public abstract void onCreateErr(String err, Socket a);
    public abstract void onReadErr(String err, Socket a);

    /**
     * Connects, sends VideoViopSocket's request (play type 5) for audio, then runs the read loop
     * on the calling thread. It returns after close(), a failed connect (onCreateErr) or a failed
     * read (onReadErr).
     */
    public ReadVoiceImpl(String ip, final int port, final String clientID, final String deviceId, int index, int linkId, int tag) {
        try {
            sock_Voice = new Socket();
            sock_Voice.connect(new InetSocketAddress(ip, port), 10 * 1000);
            sock_Voice.setTcpNoDelay(true);
            outStream = sock_Voice.getOutputStream();
            outStream.write(new VideoViopSocket(ip, port, clientID, deviceId, index, linkId, 1, tag).init());
            outStream.flush();
            mInputStream = new DataInputStream(sock_Voice.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            close();
            onCreateErr(e.getMessage(), sock_Voice);
            return;
        }
        onCreate("ok", sock_Voice);
        try {
            // The stream opens with an 8-byte preamble; 23-byte frame headers follow.
            mInputStream.readFully(new byte[8]);
            while (isWhileVoice) {
                read();
            }
        } catch (Exception e) {
            // A failure caused by close() is not an error.
            if (isWhileVoice) {
                e.printStackTrace();
                onReadErr(e.getMessage(), sock_Voice);
            }
            close();
        }
    }

    /**
     * Reads one frame. Audio bodies go to onReceive with the codec their type byte names, as in
     * ReadAudioImpl; other frames are skipped whole.
     */
    private void read() throws IOException {
        byte[] head = new byte[HEAD_LENGTH];
        mInputStream.readFully(head);
        int bodyLength = ByteBuffer.wrap(head, LENGTH_OFFSET, 4).getInt();
        // Lengths above 5 MiB mean the stream is out of step.
        if (bodyLength < 0 || bodyLength > 1024 * 1024 * 5) {
            throw new IOException("voice read body is wrong, length " + bodyLength);
        }
        byte[] body = new byte[bodyLength];
        mInputStream.readFully(body);
        int type = 0;
        if (head[0] == 0x15 || head[0] == 0x16) {
            type = 0x1100B;
        } else if (head[0] == 0x17) {
            type = 0x10007;
        } else if (head[0] == 0x18) {
            type = 0x10006;
        }
        if (type != 0 && bodyLength > 0) {
            onReceive(head, body, type);
        }
    }

    /**
     * Sends one buffer of A-law audio as a frame: 23-byte header (type byte, body length at 11),
     * then a body of the 4-byte prefix receivers drop (00 01, audio length in 16-bit words, 00)
     * and the audio. Safe to call from any thread.
     */
    public synchronized void send(byte[] audio) {
        if (outStream == null || !isWhileVoice) {
            return;
        }
        int bodyLength = 4 + audio.length;
        ByteBuffer frame = ByteBuffer.allocate(HEAD_LENGTH + bodyLength);
        frame.put(0, (byte) TYPE_G711A);
        frame.putInt(LENGTH_OFFSET, bodyLength);
        frame.position(HEAD_LENGTH);
        frame.put((byte) 0x00).put((byte) 0x01).put((byte) (audio.length / 2)).put((byte) 0x00);
        frame.put(audio);
        try {
            outStream.write(frame.array());
            outStream.flush();
        } catch (IOException e) {
            LogUtils.e("voice send err=" + e.getMessage());
        }
    }

    /**
     * Clearing the flag ends the read loop; closing the socket wakes a blocked read.
     */
    public void close() {
        LogUtils.e("voice=close");
        try {
            isWhileVoice = false;
            if (sock_Voice != null) {
                sock_Voice.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
