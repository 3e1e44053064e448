/*
 * Asks a server for a history-video stream address over one short TCP exchange and reports the
 * outcome on the EventBus. The constructor only stores the request fields. run() opens the socket,
 * sends the 176-byte request built by init(), reads one reply, and parses a code, link id, IPv4
 * address and port from fixed offsets. Every path posts exactly one MessageEvent tagged with
 * indexVideo: 200 with the parsed address, or 400 on a bad code or any exception. run() does
 * blocking network I/O, so it belongs on a worker thread.
 */
package com.tl.activity;

import com.apkfuns.logutils.LogUtils;
import com.tl.bean.ConnectVideo;
import com.tl.bean.MessageEvent;
import com.tl.bean.VideoHistoryPlay;
import com.tl.util.Const;
import com.tl.util.IPUtil;
import com.tl.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class VideoHistorySocket implements Runnable {

    private String ip;
    private int port;
    private String clientId;
    private String devicesId;
    private int indexVideo;
    private long startTime;
    private long stopTime;
    private int linkId = 0;
    private int type;

    public VideoHistorySocket(String ip, int port, String clientId, String devicesId, int indexVideo, long startTime, long stopTime, int linkId, int type) {
        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.devicesId = devicesId;
        this.indexVideo = indexVideo;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.linkId = linkId;
        this.type = type;
        LogUtils.e("VideoSocket8888 play=video" + ip + "==" + port + "==" + clientId + "==" + devicesId + "==type=" + indexVideo + "==" + startTime + "==stopTime==" + stopTime + "=linkId=" + linkId);
    }

    /**
     * Builds the request in a zero-filled 176-byte buffer: the ConnectVideo header at offset 0,
     * clientId at 32, devicesId at 64 and the VideoHistoryPlay body at 96. Each ID must encode to
     * at most 32 bytes in the default charset, because the next field starts 32 bytes later.
     * isFirst only changes the log output.
     */
    public byte[] init(boolean isFirst) {
        byte[] bufVideo = new byte[176];
        ConnectVideo connectPing = new ConnectVideo();
        int k = 0;
        // The k-th GUID value goes into uuid[k], keeping the array's order.
        for (int b : Const.GUID) {
            connectPing.uuid[k].set((short) b);
            k++;
        }
        connectPing.def1.set((short) 1);
        connectPing.connectTypeU8.set((short) 2);
        connectPing.dataLength.set(156L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(40004);
        connectPing.number.set(Const.PLAYSOCKET);
        connectPing.version.set(256);
        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 0, bytePing.length);
        bytePing = clientId.getBytes();
        LogUtils.e("video= clientId=" + clientId);
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);
        bytePing = devicesId.getBytes();

        LogUtils.e("video= deviceId=" + devicesId);
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);
        VideoHistoryPlay connectPing_ = new VideoHistoryPlay();
        connectPing_.commod.set((short) 2);
        connectPing_.type.set((short) type);
        connectPing_.videoConntent.set((short)indexVideo );
        connectPing_.startTime.set(startTime);
        connectPing_.stopTime.set(stopTime);
        // A linkId of 0 or less leaves sdef3 at its default, so the request carries no link.
        if (linkId > 0)
        connectPing_.sdef3.set(linkId);
        bytePing = Utils.conver(connectPing_.getByteBuffer());
        LogUtils.e(bytePing.length + "--video=80--" + isFirst + "->16===" + Utils.bytesToHexFun3(bytePing));
        System.arraycopy(bytePing, 0, bufVideo, 96, bytePing.length);
        LogUtils.e(bufVideo.length + "--video=176--" + isFirst + "->16===" + Utils.bytesToHexFun3(bufVideo));

        return bufVideo;
    }

    @Override
    public void run() {
        Socket sock_video = null;
        try {
            // 1. 创建客户端Socket，指定服务器地址和端口
            sock_video = new Socket(ip, port);
            // 2.获取输出流，向服务器端发送信息
            OutputStream out = sock_video.getOutputStream();
            out.write(init(true));
            out.flush();

            // 3.获取输入流，并读取服务器端的响应信息
            InputStream inDevice = sock_video.getInputStream();

            // 4、接收bytes
            byte[] ping = new byte[1024];
            // A single read of up to 1024 bytes; the reply fields below are then taken from bytes
            // 0 to 15 of this buffer.
            int s = inDevice.read(ping);
            LogUtils.e(s+"=video=" +Utils.bytesToHexFun3(ping));

            // ByteBuffer reads big-endian by default, so bytes 00 00 82 35 give code 33333.
            int code = ByteBuffer.wrap(Utils.subBytes(ping, 0, 4)).getInt();
            LogUtils.e("video code=" + code);

            if (code==33333) {

                int lindkId = ByteBuffer.wrap(Utils.subBytes(ping, 4, 4)).getInt();
             LogUtils.e("video lindkId=" + lindkId );
                // Signum 1 keeps the address unsigned: bytes C0 A8 01 02 become 3232235778 rather
                // than a negative int.
                String ip_code = new BigInteger(1, Utils.subBytes(ping, 8, 4)).toString(10);
                System.out.println("video lmt=" + ip_code);
                String ip = IPUtil.longToIP(Long.valueOf(ip_code));
                LogUtils.e("video ip=" + ip);
                // Takes the first two bytes of the 4-byte port field as a big-endian unsigned
                // short, so ports above 32767 stay positive.
                int port = ByteBuffer.wrap(Utils.subBytes(ping, 12, 4)).getShort() & 0xFFFF;
                LogUtils.e("video port=" + port);
                // Subscribers match the reply to their video slot through indexVideo.
                EventBus.getDefault().post(new MessageEvent("成功", 200, ip,  port,  lindkId, indexVideo));
            } else {
                LogUtils.e("video code=" + (code));
                EventBus.getDefault().post(new MessageEvent("无法连接", 400, "",  0,  0, indexVideo));
            }
           // Closing again in finally is harmless, because close() on a closed Socket has no
           // effect.
           sock_video.close();

        } catch (Exception e) {
            // Connect or read failures also end in a 400 event; the message may be null.
            EventBus.getDefault().post(new MessageEvent(e.getMessage(), 400, "",  0,  0, indexVideo));
            e.printStackTrace();
        } finally {
            try {
                if (sock_video != null) sock_video.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
