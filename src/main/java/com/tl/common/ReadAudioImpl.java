/*
 * Opens a TCP connection, sends a VideoSocket handshake with mode 1, then reads frames in a loop
 * inside the constructor until close() clears isWhileAudio, so the constructor does not return
 * while the connection is alive. Each read() takes a header (8 bytes for the first frame, 23
 * afterwards), gets the body length and codecType from it in getBodyLength, and then fills the
 * body. Bytes read past the end of a body are carried in mRemainingBuf and used first by the next
 * read(). Non-empty bodies go to onReceive together with codecType. Failures go to onCreateErr or
 * onReadErr, and both paths call close().
 */
package com.tl.common;

import com.apkfuns.logutils.LogUtils;
import com.tl.activity.VideoSocket;
import com.tl.util.Utils;
import com.xuhao.didi.core.exceptions.ReadException;
import com.xuhao.didi.core.pojo.OriginalData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ReadAudioImpl {
    // Cleared by close() on another thread.
    volatile boolean isWhileAudio = true;
    /**
     * Codec code passed to onReceive. It starts at 0x15, and getBodyLength replaces it only for
     * header types 0x15 to 0x18, so a frame of any other type keeps the last value.
     */
    int codecType = 0x15;
    /**
     * Bytes read from the stream past the end of the last body. They are stored in write mode,
     * with the position at the end of the data, which is why read() flips the buffer before taking
     * a header from it.
     */
    private ByteBuffer mRemainingBuf;
    /**
     * Header size for the next read(). It is 8 only for the first frame, because the constructor
     * loop sets it to 23 after every read().
     */
    private int headerLength = 8;

    /**
     * Length of the current body, set per frame from the header. readBodyFromChannel also uses it
     * as the size of each read array.
     */
    int bodyLength = 0;
    Socket sock_Video;
    OutputStream outStream;
    private InputStream mInputStream;
    public abstract void onReceive(byte[] bodyByte,int type);
    public abstract void onCreate(String s, Socket a);
    public abstract void onCreateErr(String err, Socket a);
    public abstract void onReadErr(String err, Socket a);
    public ReadAudioImpl(){

    }
    /**
     * The handshake is written and onCreate fires before the first frame is read. After that the
     * call blocks in the read loop. Every Exception is caught here, although IOException is
     * declared.
     */
    public ReadAudioImpl(String ip, final int port, final String clientID, final String deviceId, int index, int linkId, int tag) throws IOException {
        try {
            sock_Video = new Socket(ip, port);
            outStream = sock_Video.getOutputStream();
            sock_Video.setTcpNoDelay(true);
            // Mode 1 in this handshake is the audio request; the video reader sends 2 here.
            outStream.write(new VideoSocket(ip, port, clientID, deviceId, index, linkId, 1, tag).init());
            outStream.flush();
            mInputStream = sock_Video.getInputStream();
            onCreate("ok", sock_Video);

            while (isWhileAudio) {
                read();
                // Set after each read(), so only the first frame uses the 8-byte header.
                headerLength = 23;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The connection is closed before onCreateErr runs, so the callback sees an already
            // closed socket.
            close();
            onCreateErr(e.getMessage(), sock_Video);

        }
    }


    /**
     * Reads one frame: header first from leftover bytes and then from the stream, then the body
     * the same way. A failure is reported through onReadErr and closes the connection, which ends
     * the constructor's loop.
     */
    public void read() {
        OriginalData originalData = new OriginalData();
        ByteBuffer headBuf = ByteBuffer.allocate(headerLength);
        headBuf.order(ByteOrder.BIG_ENDIAN);
        try {
            // Leftover bytes from the last body form the start of this header before the stream is
            // read.
            if (mRemainingBuf != null) {
                // Flip makes the stored bytes readable from index 0, which is why the array is
                // copied from offset 0.
                mRemainingBuf.flip();
                int finalHeadRemainLength = Math.min(mRemainingBuf.remaining(), headerLength);
                headBuf.put(mRemainingBuf.array(), 0, finalHeadRemainLength);

                // If there are too few leftover bytes for a whole header, all of them are used and
                // the rest is read from the stream. For example, 5 leftover bytes with a 23-byte
                // header means 18 more bytes are read.
                if (finalHeadRemainLength < headerLength) {
                    mRemainingBuf = null;
                    readHeaderFromChannel(headBuf, headerLength - finalHeadRemainLength);
                } else {

                    // The leftover held the whole header, so the body part of it starts right
                    // after the header.
                    mRemainingBuf.position(headerLength);
                }
            } else {
                readHeaderFromChannel(headBuf, headBuf.capacity());

            }
            originalData.setHeadBytes(headBuf.array());
            System.out.println("read audio head: " + Utils.bytesToHexFun3(headBuf.array()));

            // Also sets codecType as a side effect.
            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);
            System.out.println("need read body length: " + bodyLength);
            if (bodyLength > 0) {

                // The cap is 5,242,880 bytes. A larger length throws, and the catch below then
                // reports the error and closes the connection.
                int bodyMax = 1024 * 1024 * 5;// 5mb
                if (bodyLength > bodyMax) {
                    throw new ReadException("audio Need to follow the transmission protocol"
                        + ".\r\n" + "Please check the client/server code."
                        + "\r\n" + "According to the packet header data in the transport protocol, the package length is "
                        + (bodyLength) + " Bytes" + ".\r\n" + "You need check your <ReaderProtocol> definition");
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(bodyLength);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // Body bytes already in the leftover buffer are used first, starting where the
                // header ended.
                if (mRemainingBuf != null) {
                    int bodyStartPosition = mRemainingBuf.position();
                    int finalBodyRemainLength = Math.min(mRemainingBuf.remaining(), bodyLength);
                    byteBuffer.put(mRemainingBuf.array(), bodyStartPosition, finalBodyRemainLength);
                    mRemainingBuf.position(bodyStartPosition + finalBodyRemainLength);
                    // If the leftover held the whole body, any bytes past it are copied into a new
                    // buffer for the next frame. readBodyFromChannel then finds byteBuffer full
                    // and reads nothing.
                    if (finalBodyRemainLength == bodyLength) {
                        if (mRemainingBuf.remaining() > 0) {
                            ByteBuffer leftover = ByteBuffer.allocate(mRemainingBuf.remaining());
                            leftover.order(ByteOrder.BIG_ENDIAN);
                            leftover.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                            mRemainingBuf = leftover;
                        } else {
                            mRemainingBuf = null;
                        }
                        originalData.setBodyBytes(byteBuffer.array());
                        System.out.println("head  originalData getHeadBytes audio-->" + Utils.bytesToHexFun3(originalData.getHeadBytes()));
                        System.out.println("head  originalData getBodyBytes audio-->" + Utils.bytesToHexFun3(originalData.getBodyBytes()));
                    } else {
                        // Only part of the body was buffered, so the rest comes from the stream.
                        mRemainingBuf = null;
                    }
                }

                //读取数据包
                readBodyFromChannel(byteBuffer);
                originalData.setBodyBytes(byteBuffer.array());

            } else if (bodyLength == 0) {
                originalData.setBodyBytes(new byte[0]);

                if (mRemainingBuf != null) {
                    if (mRemainingBuf.hasRemaining()) {
                        ByteBuffer leftover = ByteBuffer.allocate(mRemainingBuf.remaining());
                        leftover.order(ByteOrder.BIG_ENDIAN);
                        leftover.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                        mRemainingBuf = leftover;
                    } else {
                        mRemainingBuf = null;
                    }
                }
            } else if (Integer.signum(bodyLength) == -1) {
                throw new Exception("audio read body is wrong,this socket input stream is end of file read " + bodyLength + " " + ",that mean this socket is disconnected by server");
            }
            System.out.println("body AA-->originalData getHeadBytes audio-->" + Utils.bytesToHexFun3(originalData.getHeadBytes()));
            System.out.println("body AA-->originalData getBodyBytes audio-->" + Utils.bytesToHexFun3(originalData.getBodyBytes()));
            LogUtils.e(originalData.getBodyBytes().length+"audio size=socket="+ originalData.getBodyBytes());

            byte[] bodyByte = originalData.getBodyBytes();
            // Empty bodies are never passed on.
            if (bodyByte != null && bodyByte.length > 0) {
                onReceive(bodyByte, codecType);

            }
        } catch (Exception e) {
            e.printStackTrace();
            onReadErr(e.getMessage(), sock_Video);
            close();
        }

    }

    /**
     * Byte 0 picks the type code. The body length is the big-endian int in header bytes 11 to 14;
     * for example, 00 00 01 F4 gives 500. Types other than 0x15 to 0x18 give 0 and leave codecType
     * unchanged.
     */
    private int getBodyLength(byte[] headBytes, ByteOrder byteOrder) {
        byte type = (ByteBuffer.wrap(Utils.subBytes(headBytes, 0, 1))).get();

        LogUtils.e("audio temptype="+type);
        int length = 0;
        if (type == 0x15 || type == 0x16) {
            codecType = 0x1100B;
            length = (ByteBuffer.wrap(Utils.subBytes(headBytes, 11, 4))).getInt();

        } else if (type == 0x18) {
            codecType = 0x10006;

            length = (ByteBuffer.wrap(Utils.subBytes(headBytes, 11, 4))).getInt();

        } else if (type == 0x17) {
            codecType = 0x10007;

            length = (ByteBuffer.wrap(Utils.subBytes(headBytes, 11, 4))).getInt();

        }
        LogUtils.e("need read body length tempSizeMax=" + length);

        return length;
    }

    /**
     * Reads one byte per call, so the header never takes in bytes that belong to the body. End of
     * stream before headRemainLength bytes have arrived throws.
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int headRemainLength) throws Exception {
        for (int i = 0; i < headRemainLength; i++) {
            byte[] buf = new byte[1];
            int len = mInputStream.read(buf);
            if (len != -1) {
                headBuf.put(buf);
            } else {
                throw new Exception("audio read head is wrong, this socket input stream is end of file read " + len + " " + ",that mean this socket is disconnected by server");
            }
        }
    }

    /**
     * Each read asks for up to bodyLength bytes, and any excess beyond what the body still needs
     * goes to mRemainingBuf. For example, with a 1000-byte body, 600 bytes filled and a read
     * returning 1000: 400 complete the body and 600 are kept. End of stream mid-body throws, so no
     * part of a body is delivered.
     */
    private void readBodyFromChannel(ByteBuffer byteBuffer) throws Exception {

        while (byteBuffer.hasRemaining()) {
            // 申明一个数组，用于存放数据
            try {
                byte[] buf = new byte[bodyLength];
                int len = mInputStream.read(buf);

                if (len != -1) {
                    int remaining = byteBuffer.remaining();
                    if (len > remaining) {
                        byteBuffer.put(buf, 0, remaining);
                        // Only the last read of a body can overshoot, because the loop stops once
                        // byteBuffer is full. The excess replaces mRemainingBuf.
                        mRemainingBuf = ByteBuffer.allocate(len - remaining);
                        mRemainingBuf.order(ByteOrder.BIG_ENDIAN);
                        mRemainingBuf.put(buf, remaining, len - remaining);
                    } else {
                        byteBuffer.put(buf, 0, len);
                    }
                } else {
                    throw new Exception("audio read body is wrong, this socket input stream is end of file read " + len + " " + ",that mean this socket is disconnected by server");
                }

            } catch (Exception e) {
                throw e;
            }

        }
        System.out.println("audio read total bytes: " + Utils.bytesToHexFun3(byteBuffer.array()));
        System.out.println("audio read total length:" + (byteBuffer.capacity() - byteBuffer.remaining()));
    }


    /**
     * Clears the loop flag first, so the constructor loop stops after the current read(). If one
     * close throws, the later ones are skipped. Closing the socket also makes a blocked read on it
     * throw.
     */
    public void close() {
        LogUtils.e("audio=close");
        try {
            isWhileAudio = false;
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
            if (sock_Video != null) {
                sock_Video.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
