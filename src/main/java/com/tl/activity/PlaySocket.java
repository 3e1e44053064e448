/*
 * Requests one video frame from a server over a blocking TCP socket and passes it to a Handler.
 * run writes the 176-byte request built by init, then reads chunks whose size comes from the
 * previous header. Once a header starting with byte 98 is followed by its frame, the frame goes to
 * the Handler as a Message's obj, completed by readVideo if the read came back short, and reading
 * stops. The finally block closes the socket on every exit from run.
 */
package com.tl.activity;

import android.os.Handler;
import android.os.Message;

import com.apkfuns.logutils.LogUtils;
import com.tl.bean.ConnectVideo;
import com.tl.bean.VideoPlay;
import com.tl.util.Const;
import com.tl.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class PlaySocket implements Runnable {
    private String ip;
    private int port;
    private String clientId;
    private String devicesId;
    private int indexVideo;
    private long linkId;
    Handler mHandler;
    /**
     * Only stores and logs the values; nothing connects until run executes.
     */
    public PlaySocket(Handler mHandler, String ip, int port, String clientId, String devicesId, int indexVideo, long linkId) {
        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.devicesId = devicesId;
        this.indexVideo = indexVideo;
        this.linkId = linkId;
        this.mHandler = mHandler;
        LogUtils.e("video " + ip + "==" + port + "==" + clientId + "==" + devicesId + "==" + indexVideo + "==" + linkId + "==");

    }

    /**
     * Lays out a fixed 176-byte request: the ConnectVideo header at offset 0, the client id at 32,
     * the device id at 64 and the VideoPlay block at 96; bytes never written stay zero, which pads
     * short ids.
     */
    public byte[] init() {
        ConnectVideo connectPing;
        byte[] bytePing;
        byte[] bufVideo;
        bufVideo = new byte[176];
        connectPing = new ConnectVideo();
        int kk = 0;
        for (int uuid : Const.GUID) {
            connectPing.uuid[kk].set((short) uuid);
            kk++;
        }
        connectPing.def1.set((short) 1);
        connectPing.connectTypeU8.set((short) 2);
        connectPing.dataLength.set(156L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(40004);
        connectPing.number.set(Const.PLAYSOCKET);
        connectPing.version.set(256);
        bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 0, bytePing.length);

        // The bytes come from the platform default charset, and the id must fit the 32 bytes
        // before offset 64, where the device id is copied next.
        bytePing = clientId.getBytes();
        LogUtils.e("video= clientId=" + clientId);
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);

        bytePing = devicesId.getBytes();
        LogUtils.e("video= deviceId=" + devicesId);
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);


        VideoPlay connectPing_ = new VideoPlay();
        connectPing_.type.set((short) 0);
        connectPing_.videoConntent.set((short) 1);
        connectPing_.videoType.set((short) indexVideo);
        // With a link id of zero or less, sdef3 keeps its default value.
        if (linkId > 0) {
            connectPing_.sdef3.set(linkId);
        }

        bytePing = Utils.conver(connectPing_.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 96, bytePing.length);

        return bufVideo;
    }

    @Override
    public void run() {
        Socket sock_video = null;
        OutputStream out;
        InputStream indevice;
        int countLength;
        ByteBuffer bf;

        int tempSize = 8;
        int isOk;
        try {
            LogUtils.e("开始播放");
            sock_video = new Socket(ip, port);
            out = sock_video.getOutputStream();
            out.write(init());
            out.flush();

            indevice = sock_video.getInputStream();
            boolean isVideo = false;
            boolean reading = true;
            int tempsizeMax = 0;
            while (reading) {
                byte[] tempbyte = new byte[tempSize];
                countLength = indevice.read(tempbyte);
                if (countLength < 0) {
                    break;
                }


                bf = ByteBuffer.wrap(Utils.subBytes(tempbyte, 0, 4));
                isOk = bf.getInt();
                // A zero int in the first four bytes makes the next read 23 bytes long and skips
                // the header checks below for this chunk.
                if (isOk == 0){
                    tempSize = 23;
                    continue;
                }
                // Example: a header starting with byte 98 with 5000 at bytes 11 to 14 sets
                // tempSize to 5000; a read that returns all 5000 bytes is sent as is, while one
                // returning 1200 has the other 3800 read by readVideo first.
                if (isVideo) {
                    if (countLength == tempsizeMax) {
                        LogUtils.e("一次性都完");
                        Message mMessage = new Message();
                        mMessage.obj = tempbyte;
                        mHandler.sendMessage(mMessage);
                        // Ends the loop after this pass, so each run delivers one frame.
                        reading = false;
                    } else if (tempSize == tempsizeMax) {
                        //合并
                        byte[] b = readVideo(indevice, countLength, tempsizeMax, tempbyte);
                        // Null means the stream ended or failed mid-frame, so nothing is sent.
                        if (b == null) break;
                        Message mMessage = new Message();
                        mMessage.obj = b;
                        mHandler.sendMessage(mMessage);
                        LogUtils.e("合成性都完");

                        reading = false;
                    }

                }

                if (ByteBuffer.wrap(Utils.subBytes(tempbyte, 0, 1)).get() == 98) {
                    isVideo = true;
                }

                // Bytes 11 to 14 give the size of the next chunk; a size of zero or less stops
                // reading.
                tempsizeMax = ByteBuffer.wrap(Utils.subBytes(tempbyte, 11, 4)).getInt();
                if (tempsizeMax <= 0) {
                    LogUtils.e("invalid frame length " + tempsizeMax);
                    break;
                }
                tempSize = tempsizeMax;

            }
        } catch (Exception e) {
            // A failure here only prints a stack trace, and the Handler receives no message.
            e.printStackTrace();
        } finally {
            try {
                if (sock_video != null) sock_video.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /** The whole frame of max bytes, or null when the stream ends or fails before it is complete. */
    private byte[] readVideo(InputStream indevice, int length, int max, byte[] content) {
        byte[] tempbyte;
        byte[] temp;
        int countLength;
        int tempSize = max - length;
        int offset = length;
        boolean reading = true;
        temp = new byte[max];
        System.arraycopy(content, 0, temp, 0, length);
        tempbyte = new byte[tempSize];
        while (reading) {
            try {
                // Reads only the bytes still missing into the start of tempbyte, so they always
                // fit; with 3800 missing, reads of 3000 and then 800 end at offset 5000.
                countLength = indevice.read(tempbyte, 0, tempSize);
                if (countLength < 0) {
                    // stream ended before the frame was complete
                    return null;
                } else {
                    System.arraycopy(tempbyte, 0, temp, offset, countLength);
                    offset += countLength;
                    if (countLength == tempSize) {
                        reading = false;
                    } else {
                        tempSize = tempSize - countLength;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return temp;
    }
}
