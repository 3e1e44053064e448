/*
 * Opens a TCP connection to a video server, sends one 176-byte play request built from the client
 * id, the device id and the chosen video, and reads a single reply. run builds the request through
 * init. A reply whose first four bytes equal 0x8235 is parsed into a link id, an IPv4 address and
 * a port, and is posted on the default EventBus with code 200. Any other reply posts 400, and an
 * exception posts 400 with its message. Every event carries the constructor's tag, and the socket
 * is closed after the one reply.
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

public class VideoSocket implements Runnable {
    /**
     * Set only in run, and closed there on both the normal and the exception path.
     */
    Socket sock_video;
    private String ip;
    private int port, indexVideo,videoType;
    private long linkId;
    private String clientId, devicesId;
    /**
     * Echoed unchanged in every MessageEvent this class posts.
     */
    private int tag;

    public VideoSocket(String ip, int port, String clientId, String devicesId, int indexVideo, long linkId, int videoType, int tag) {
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
     * Layout of the 176 bytes: the ConnectVideo header from offset 0, the client id from 32, the
     * device id from 64 and the VideoPlay block from 96; bytes not written stay zero.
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

        // getBytes uses the platform default charset; an id longer than its 32-byte slot runs into
        // the next slot, and a shorter one leaves the rest of its slot zero.
        bytePing = clientId.getBytes();
        LogUtils.e("video= clientId=" + clientId);
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);
        bytePing = devicesId.getBytes();
        LogUtils.e("video= deviceId=" + devicesId);
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);
        //视频
        VideoPlay connectPing_ = new VideoPlay();
        connectPing_.type.set((short) 0x00);
        connectPing_.videoType.set((short) videoType);
        connectPing_.videoConntent.set((short) indexVideo);
        // When linkId is not positive, sdef3 is left as VideoPlay sets it.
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
            // One read is taken as the whole reply and bytes it doesn't fill stay zero, so a
            // stream that is already closed (read returns -1) leaves code at 0 and takes the
            // failure branch.
            int s = inDevice.read(ping);
            LogUtils.e(s + "=video=" + Utils.bytesToHexFun3(ping));
            byte type = ByteBuffer.wrap(Utils.subBytes(ping, 0, 1)).get();
            LogUtils.e("=video= type=" + type);
            // ByteBuffer reads big-endian, so a reply starting 00 00 82 35 gives 0x8235; the type
            // byte above is the first of these same four bytes and is only logged.
            int code = ByteBuffer.wrap(Utils.subBytes(ping, 0, 4)).getInt();
            LogUtils.e("=video==" + code);
            if (code == 0x8235) {
                int lindkId = ByteBuffer.wrap(Utils.subBytes(ping, 4, 4)).getInt();
                LogUtils.e("=video= lindkId=" + lindkId);
                // BigInteger with signum 1 reads the four address bytes as unsigned, so C0 A8 01
                // 02 gives 3232235778 instead of a negative int.
                String ip_code = (new BigInteger(1, Utils.subBytes(ping, 8, 4)).toString(10));
                System.out.println("=video= lmt=" + ip_code);
                String ip = IPUtil.longToIP(Long.valueOf(ip_code));
                LogUtils.e("=video= ip=" + ip);
                // Four bytes are cut, but getShort uses only bytes 12..13 (1F 90 gives 8080), read
                // unsigned so ports above 32767 stay positive.
                int port = ByteBuffer.wrap(Utils.subBytes(ping, 12, 4)).getShort() & 0xFFFF;
                LogUtils.e("=video= ip=" + port);
                EventBus.getDefault().post(new MessageEvent("Success", 200, ip, port, lindkId, tag));
            } else {
                LogUtils.e("=video= code=" + code);
                EventBus.getDefault().post(new MessageEvent("Connection failed", 400, "", 0, 0, tag));
            }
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
