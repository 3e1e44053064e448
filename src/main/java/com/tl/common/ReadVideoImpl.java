/*
 * Opens a TCP connection with a 10-second connect timeout and a 30-second read timeout, sends a
 * VideoSocket handshake with mode 2 for channel index, then loops on read() inside the constructor
 * until close() clears isWhileVideo. Each read() takes a header (8 bytes first, 23 afterwards),
 * gets the body length from it in getBodyLength, and fills the body from bytes carried over in
 * mRemainingBuf and then from the stream. Frames reach onReceive, with their header, only once a
 * header whose third byte is 5 or 3 has been seen. Errors go to onCreateErr or onReadErr and end
 * in close().
 */
package com.tl.common;

import com.apkfuns.logutils.LogUtils;
import com.tl.activity.VideoSocket;
import com.tl.util.Const;
import com.tl.util.Utils;
import com.xuhao.didi.core.exceptions.ReadException;
import com.xuhao.didi.core.pojo.OriginalData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ReadVideoImpl {


    // Cleared by close() on another thread.
    volatile boolean isWhileVideo = true;
    /**
     * Channel this reader plays, as asked for in the handshake.
     */
    public int index;
    OutputStream outStream;
    private InputStream mInputStream;
    /**
     * Bytes read past the end of the last body, kept in write mode until the next read() flips
     * them.
     */
    private ByteBuffer mRemainingBuf;
    /**
     * Header size: 8 for the first frame, then 23.
     */
    private int headerLength = 8;
    private int bodyLength = 0;
    Socket sock_Video;
    /**
     * Set by the first header whose third byte is 5 or 3 and never cleared. Frames before it are
     * dropped, and later non-empty frames are passed on.
     */
    private boolean Pframe = false;

    public abstract void onReceive(byte[] header, byte[] data, int type);
    public abstract void onCreate(String s, Socket a);
    public abstract void onCreateErr(String err, Socket a);
    public abstract void onReadErr(String err, Socket a);
    public ReadVideoImpl(){

    }
    /**
     * The call blocks in the read loop until close(). onCreate fires after the handshake and
     * before any frame is read.
     */
    public ReadVideoImpl(String ip, final int port, final String clientID, final String deviceId, int index, int linkId, int tag) throws IOException {


        isWhileVideo = true;
        this.index = index;
        try {
            sock_Video = new Socket();
            sock_Video.connect(new InetSocketAddress(ip, port), 10 * 1000);
            // A read timeout surfaces in read() as an exception. Like any failed read, it is
            // reported through onReadErr and closes the connection, which ends the loop.
            sock_Video.setSoTimeout(30 * 1000);
            outStream = sock_Video.getOutputStream();
            sock_Video.setTcpNoDelay(true);
            //发送约定数据协议给接收端
            outStream.write(new VideoSocket(ip, port, clientID, deviceId, index, linkId, 2, tag).init());
            outStream.flush();

            mInputStream = sock_Video.getInputStream();
            onCreate("ok", sock_Video);


            while (isWhileVideo) {
                read();
                headerLength = 23;

            }

        } catch (Exception e) {
            LogUtils.e("err=" + e.getMessage());
            // Unlike the audio reader, onCreateErr runs before close(), so the callback still gets
            // the socket open.
            onCreateErr(e.getMessage(), sock_Video);
            e.printStackTrace();
            close();
        }

    }

    public void read() {
        OriginalData originalData = new OriginalData();

        ByteBuffer headBuf = ByteBuffer.allocate(headerLength);
        headBuf.order(ByteOrder.BIG_ENDIAN);
        try {
            if (mRemainingBuf != null) {
                // Flip makes the carried bytes readable from index 0, and at most one header's
                // worth of them is taken.
                mRemainingBuf.flip();
                int finalHeadRemainLength = Math.min(mRemainingBuf.remaining(), headerLength);
                headBuf.put(mRemainingBuf.array(), 0, finalHeadRemainLength);

                // If there are too few carried bytes, they are dropped after copying and the rest
                // of the header is read from the stream.
                if (finalHeadRemainLength < headerLength) {
                    mRemainingBuf = null;
                    readHeaderFromChannel(headBuf, headerLength - finalHeadRemainLength);
                } else {

                    mRemainingBuf.position(headerLength);
                }
            } else {

                readHeaderFromChannel(headBuf, headBuf.capacity());
                // Set here as well, so after a header read wholly from the stream the size is
                // already 23, even before the constructor loop sets it.
                headerLength = 23;
            }

            //读取头部信息缓存
            originalData.setHeadBytes(headBuf.array());


            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);
            //计算需要读取的数据长度
            System.out.println("need read body length: " + bodyLength);
            if (bodyLength > 0) {

                int bodyMax = 1024 * 1024 * 5;// 5mb
                if (bodyLength > bodyMax) {
                    // This is reported and closed here, and then the throw lands in the catch
                    // below, which reports through onReadErr and closes once more.
                    onReadErr("bodyMax", sock_Video);

                    close();
                    throw new ReadException("Need to follow the transmission protocol"
                        + ".\r\n" + "Please check the client/server code."
                        + "\r\n" + "According to the packet header data in the transport protocol, the package length is "
                        + (bodyLength) + " Bytes" + ".\r\n" + "You need check your <ReaderProtocol> definition");
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(bodyLength);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // Carried bytes after the header fill the body first. Any surplus beyond the body
                // is copied into a new buffer for the next frame.
                if (mRemainingBuf != null) {
                    int bodyStartPosition = mRemainingBuf.position();
                    int finalBodyRemainLength = Math.min(mRemainingBuf.remaining(), bodyLength);
                    byteBuffer.put(mRemainingBuf.array(), bodyStartPosition, finalBodyRemainLength);
                    mRemainingBuf.position(bodyStartPosition + finalBodyRemainLength);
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
                    } else {
                        // The carried bytes covered only part of the body, so readBodyFromChannel
                        // reads the rest.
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
                // As with the size cap, the catch below reports and closes again after this throw.
                onReadErr(Const.READBODY, sock_Video);

                close();

                throw new Exception("read body is wrong,this socket input stream is end of file read " + bodyLength + " " + ",that mean this socket is disconnected by server");

            }

            System.out.println(originalData.getHeadBytes().length + "=body AA-->originalData getHeadBytes-->" + Utils.bytesToHexFun3(originalData.getHeadBytes()));
            System.out.println(originalData.getBodyBytes().length + "=body AA-->originalData getBodyBytes-->" + Utils.bytesToHexFun3(originalData.getBodyBytes()));

            byte[] bodyByte = originalData.getBodyBytes();
            byte[] head = originalData.getHeadBytes();
            // The third header byte is the one that can switch on delivery.
            byte typeCheck=   (ByteBuffer.wrap(Utils.subBytes(head, 2, 1))).get();
            // Java groups this as (head != null && typeCheck == 5) || typeCheck == 3.
            if (head != null && typeCheck==5||typeCheck==3){
                Pframe=true;
            }
            if (Pframe && bodyByte != null && bodyByte.length > 0) {
                // The type argument is always 0 for video.
                onReceive(head, bodyByte, 0);
            }
        } catch (Exception e) {
            onReadErr(e.getMessage(), sock_Video);
            // The bytes of the frame read so far are gone, so the stream cannot be read on in step.
            close();
            e.printStackTrace();
        }

    }

    /**
     * 根据头数据获取需要读取的数据长度
     */
    private int getBodyLength(byte[] headBytes, ByteOrder order) {

        byte type = (ByteBuffer.wrap(Utils.subBytes(headBytes, 0, 1))).get();
        int length = 0;
        // Only type 0x62 headers carry a length, read as the big-endian int in bytes 11 to 14.
        // Every other type gives 0.
        if (type == 0x62) {
            length = (ByteBuffer.wrap(Utils.subBytes(headBytes, 11, 4))).getInt();

        }
        return length;
    }

    /**
     * Reads one byte at a time, so no body bytes are taken into the header. At end of stream it
     * reports READHEAD before throwing, and the catch in read() then reports once more.
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int headRemainLength) throws Exception {
        for (int i = 0; i < headRemainLength; i++) {
            byte[] buf = new byte[1];

            int len = mInputStream.read(buf);
            if (len != -1) {
                headBuf.put(buf);
            } else {
                onReadErr(Const.READHEAD, sock_Video);

                throw new Exception("read head is wrong, this socket input stream is end of file read " + len + " " + ",that mean this socket is disconnected by server");
            }
        }
    }

    /**
     * Each read asks for up to bodyLength bytes, and any excess beyond what the body still needs
     * is kept in mRemainingBuf for the next frame. End of stream mid-body throws, so no part of a
     * body is delivered.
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
                        // Only the final read of a body can go past it. The excess becomes
                        // mRemainingBuf and starts the next header.
                        mRemainingBuf = ByteBuffer.allocate(len - remaining);
                        mRemainingBuf.order(ByteOrder.BIG_ENDIAN);
                        mRemainingBuf.put(buf, remaining, len - remaining);
                    } else {
                        byteBuffer.put(buf, 0, len);
                    }
                } else {
                    throw new Exception("read body is wrong, this socket input stream is end of file read " + len + " " + ",that mean this socket is disconnected by server");
                }
            } catch (Exception e) {
                throw e;
            }

        }

    }

    /**
     * Clears the loop flag so the constructor loop ends after the current read(), then closes the
     * streams and the socket. Closing the socket makes a read blocked on it throw, and an
     * exception from one close skips the rest.
     */
    public void close() {
        try {
            isWhileVideo = false;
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
