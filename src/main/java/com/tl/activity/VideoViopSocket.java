/*
 * Sends the same 176-byte play request as VideoSocket, except that the VideoPlay type byte is
 * 0x05, and then holds the connection open. run parses the first reply into a link id, an address
 * and a port only for logging. It never checks the reply code and posts no success event. It then
 * logs each further chunk until the stream ends. An exception at any step posts a MessageEvent
 * with code 400, the exception message and the constructor's tag, then closes the socket.
 */
package com.tl.activity;

import com.apkfuns.logutils.LogUtils;
import com.tl.bean.ConnectVideo;
import com.tl.bean.MessageEvent;
import com.tl.bean.VideoPlay;
import com.tl.util.Const;
import com.tl.util.IPUtil;
import com.tl.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class VideoViopSocket implements Runnable {
    /**
     * Set only in run; closed when the stream ends or an exception is thrown.
     */
    Socket sock_video;
    private String ip;
    private int port, indexVideo,videoType;
    private long linkId;
    private String clientId, devicesId;
    private int tag;

    public VideoViopSocket(String ip, int port, String clientId, String devicesId, int indexVideo, long linkId, int videoType, int tag) {
        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.devicesId = devicesId;
        this.indexVideo = indexVideo;
        this.linkId = linkId;
        this.videoType = videoType;
        this.tag = tag;
        LogUtils.e("VideoSocket8888 play=vide0 ip= " + ip + "=port=" + port + "=clientId=" + clientId + "=devicesId=" + devicesId + "=indexVideo=" + indexVideo + "=linkId=" + linkId + "==videoType=" + videoType);
    }

    /**
     * Same layout as in VideoSocket: header at 0, client id at 32, device id at 64, VideoPlay
     * block at 96, and the rest zero.
     */
    public byte[] init() {
        byte[] bufVideo = new byte[176];
        ConnectVideo connectPing = new ConnectVideo();
        int kk = 0;
        for (int uuid : Const.GUID) {
            connectPing.uuid[kk].set((short) uuid);
            kk++;
        }
        connectPing.def1.set((short) 0x01);
        connectPing.connectTypeU8.set((short) 0x02);
        connectPing.dataLength.set(156L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(0x9C44);
        connectPing.number.set(Const.PLAYSOCKET);
        connectPing.version.set(256);


        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 0, bytePing.length);

        // An id longer than its 32-byte slot runs into the next one; shorter ids leave the rest of
        // their slot zero.
        bytePing = clientId.getBytes();
        LogUtils.e("video= clientId=" + clientId);
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);
        bytePing = devicesId.getBytes();
        LogUtils.e("video= deviceId=" + devicesId);
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);

        //视频
        VideoPlay connectPing_ = new VideoPlay();
        // This type value 0x05 is the only byte setting that differs from the request VideoSocket
        // builds.
        connectPing_.type.set((short) 0x05);
        connectPing_.videoType.set((short) videoType);
        connectPing_.videoConntent.set((short) indexVideo);
        // A non-positive linkId leaves sdef3 as VideoPlay sets it.
        if (linkId > 0) {
            connectPing_.sdef3.set(linkId);
        }
        bytePing = Utils.conver(connectPing_.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 96, bytePing.length);
        return bufVideo;
    }

    @Override
    public void run() {
        try {
            sock_video = new Socket(ip, port);
            //拿到客户端的输出流
            OutputStream out = sock_video.getOutputStream();
            out.write(init());
            out.flush();
            InputStream inDevice = sock_video.getInputStream();
            byte[] ping = new byte[1024];
            // Blocks until the server answers; this first read is taken as the whole reply.
            int s = inDevice.read(ping);
            LogUtils.e(s + "=video=" + Utils.bytesToHexFun3(ping));
            byte type = ByteBuffer.wrap(Utils.subBytes(ping, 0, 1)).get();
            LogUtils.e("=video= type=" + type);
            // Big-endian, so bytes 00 00 82 35 give 0x8235, but the value is only logged here and
            // does not change the flow.
            int code = ByteBuffer.wrap(Utils.subBytes(ping, 0, 4)).getInt();
            LogUtils.e("=video==" + code);
            int lindkId = ByteBuffer.wrap(Utils.subBytes(ping, 4, 4)).getInt();
            LogUtils.e("=video= lindkId=" + lindkId);
            // Signum 1 keeps the address unsigned: C0 A8 01 02 gives 3232235778.
            String ip_code = (new BigInteger(1, Utils.subBytes(ping, 8, 4)).toString(10));
            System.out.println("=video= lmt=" + ip_code);
            // These local ip and port variables shadow the fields and are only logged.
            String ip = IPUtil.longToIP(Long.valueOf(ip_code));
            LogUtils.e("=video= ip=" + ip);
            // Only bytes 12..13 feed the port, read unsigned.
            int port = ByteBuffer.wrap(Utils.subBytes(ping, 12, 4)).getShort() & 0xFFFF;
            LogUtils.e("=video= ip=" + port);

            LogUtils.e("=video= code=" + code);
            // Keeps reading and logging on this thread until the server closes the connection,
            // then closes the socket.
            while (true) {
                // A fresh zeroed buffer each pass, so a short chunk does not carry over bytes from
                // a longer earlier one.
                ping = new byte[1024];
                s = inDevice.read(ping);
                if (s > 0) {
                    LogUtils.e(s + "=video=" + Utils.bytesToHexFun3(ping));
                } else if (s == -1) {
                    break;
                }
            }
            // Reached only after read returns -1.
            sock_video.close();
        } catch (Exception e) {
            LogUtils.e("=video=" + e.getMessage());
            EventBus.getDefault().post(new MessageEvent(e.getMessage(), 400, "", 0, 0, tag));
            if (sock_video != null) {
                try {
                    sock_video.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }


}
