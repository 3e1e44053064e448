/*
 * Keeps one TCP connection to a server for the app: a "login" start command opens the socket on a
 * worker thread, writes the login bytes, starts a reader thread and schedules a repeating
 * heartbeat on the handler. Outgoing commands and heartbeats each go out on their own short-lived
 * thread through sendMsg, which stamps sendTime so that a heartbeat is skipped when something else
 * was written within the interval. A failed send stops the heartbeat, releases the reader and
 * socket, and logs in again with the connection settings stored in preferences. The reader parses
 * the head of each received chunk, assembles longer payloads chunk by chunk, and posts login,
 * area-list and device-list results as EventBus messages. mSocket, mReadThread and sendTime are
 * shared by the handler thread, sender threads and the reader.
 */
package com.tl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.tl.bean.Devices;
import com.tl.bean.FileType;
import com.tl.bean.HeadData;
import com.tl.bean.LoginData;
import com.tl.bean.MessageEvent;
import com.tl.bean.ResultHeadData;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录连接
 */
public class LoginServiceTest extends Service {
    /**
     * Application context set in onCreate, used by the resend-failure path to read the stored
     * connection settings.
     */
    private Context mContext;
    /**
     * Replaced on every initSocket call; sendMsg treats a null reference or a cleared referent as
     * "not connected" and returns false.
     */
    private WeakReference<Socket> mSocket;
    /**
     * Reader for the current socket, released before a reconnect and in onDestroy.
     */
    private ReadThread mReadThread;
    /**
     * Created with the service, so it is bound to the looper of the thread that constructs the
     * service, and heartbeat checks run there.
     */
    private Handler mHandler = new Handler();
    // 心跳间隔
    private static final long HEART_BEAT_RATE = 3 * 1000;
    /**
     * Time of the last successful write. Its initial 0 makes the first heartbeat check pass.
     */
    private long sendTime = 0L;
    /**
     * Each list result is built on every reply but posted at most once per 3000 ms, using these
     * timestamps.
     */
    private long lastAreaListPostTime;
    private long lastDeviceListPostTime;

    /**
     * Returning null means the service can only be started with intents, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.d("service", "onCreate=" + getClass().getName());

    }

    // 初始化socket
    private void initSocket(String ip, int port, String name, String pass) {
        // Runs on an initThread because the Socket constructor connects and blocks. A failure in
        // connecting or in writing the login bytes posts "无法连接服务器" with code 404 and does not
        // reach the reader or heartbeat steps.
        try {
            Socket so = new Socket(ip, port);
            OutputStream outputStream = so.getOutputStream();
            mSocket = new WeakReference<Socket>(so);
            outputStream.write(new LoginData(name, pass).getLogin());
            // 开始读取线程
            mReadThread = new ReadThread(so);
            mReadThread.start();
            // Removing any pending heartbeat first keeps a reconnect from leaving two heartbeat
            // loops. The first heartbeat check runs one interval after login.
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);

        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new MessageEvent("无法连接服务器", 404));
        }

    }

    // 发送心跳包，距上次发送超过间隔时才发送
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: if a command was written 1000 ms ago, time is 1000 < 3000 and no heartbeat
            // goes out on this tick. The runnable reschedules itself either way, so checks repeat
            // every 3 s until callbacks are removed.
            long time = System.currentTimeMillis() - sendTime;
            if (time >= HEART_BEAT_RATE) {
                HeadData headData = new HeadData(76, 0, 40012, 200, 256);
                // The header bytes are written on a separate thread so the handler thread does no
                // socket I/O.
                new SendMsgThread(Utils.conver(headData.getByteBuffer())).start();
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    // 发送指令，失败时释放连接并重新登录
    class SendMsgThread extends Thread {
        byte[] msg;

        public SendMsgThread(byte[] msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            super.run();
            // sendMsg returns false when there is no live socket, when the socket is closed or its
            // output is shut down, and on an IOException.
            boolean isSuccess = sendMsg(msg);
            LogUtils.e("action isSuccess=" + isSuccess);
            if (!isSuccess) {
                // The heartbeat is stopped before reconnecting so it does not keep starting
                // failing sends while the old socket is torn down.
                mHandler.removeCallbacks(heartBeatRunnable);

                if (mReadThread != null) {
                    mReadThread.release();
                }
                releaseLastSocket(mSocket);
                Intent loginIntent = new Intent();
                loginIntent.putExtra("action", "login");
                loginIntent.putExtra("ip", PreferencesUtils.getString(mContext, "ip", ""));
                // The port is stored as a string and converted here because initThread reads it
                // back with getIntExtra.
                loginIntent.putExtra("port", Integer.valueOf(PreferencesUtils.getString(mContext, "port", "0")));
                loginIntent.putExtra("name", PreferencesUtils.getString(mContext, "name", ""));
                loginIntent.putExtra("password", PreferencesUtils.getString(mContext, "password", ""));
                LogUtils.d("心跳重新初始化了--------");
                // The reconnect runs on its own thread since initSocket blocks. On success it
                // replaces mSocket, mReadThread and restarts the heartbeat.
                new initThread(loginIntent).start();
            }
        }
    }

    // 发送指令
    private boolean sendMsg(byte[] msg) {
        boolean isSuccess = false;
        if (mSocket == null || mSocket.get() == null) {
            return false;
        }
        Socket so = mSocket.get();
        try {
            // A socket that is closed or has its output shut down yields false without throwing,
            // which the caller also treats as a failed send.
            if (!so.isClosed() && !so.isOutputShutdown()) {
                OutputStream os = so.getOutputStream();
                os.write(msg);
                os.flush();
                // Only a completed write and flush counts, so a failed write does not delay the
                // next heartbeat.
                sendTime = System.currentTimeMillis();
                isSuccess = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    // 读取指令
    class ReadThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        /**
         * isStart is cleared by release and checked by the read loop.
         */
        private boolean isStart = true;
        /**
         * appendIndex is where the next chunk goes within the payload being assembled, and isFirst
         * marks that no chunk of it has arrived yet.
         */
        int appendIndex = 0;
        boolean isFirst = true;
        /**
         * isRead is false while a payload is being assembled, which sends every later chunk to the
         * assembly branch whatever its parsed head says.
         */
        boolean isRead = true;
        long size;
        /**
         * sizeMax is the total length declared by the first chunk, and compositeTag is its tag,
         * used when the assembled payload is dispatched.
         */
        long sizeMax;
        boolean isComposite = false;
        int compositeTag = -1;

        public ReadThread(Socket so) {
            mWeakSocket = new WeakReference<Socket>(so);
        }

        /**
         * Closing the socket also makes a blocked read in run throw, and that exception ends the
         * loop through the catch.
         */
        public void release() {
            isStart = false;
            releaseLastSocket(mWeakSocket);

        }

        @Override
        public void run() {
            super.run();
            Socket so = mWeakSocket.get();
            if (so == null)
                return;
            try {
                InputStream is = so.getInputStream();
                // Each read returns at most 200 bytes, so a read of exactly 200 is never taken as
                // a complete message.
                byte[] buffer = new byte[200];
                while (!so.isClosed() && !so.isInputShutdown()
                        && isStart) {
                    int length = is.read(buffer);
                    // End of stream releases the reader, and the cleared isStart ends the loop.
                    if (length < 0) {
                        release();
                    } else if (length > 0) {
                        size = ByteBuffer.wrap(Utils.subBytes(buffer, 0, 4)).getInt();
                        ResultHeadData headData = new ResultHeadData();
                        // The head is parsed from the first 76 bytes of every chunk, including
                        // continuation chunks whose bytes are payload data.
                        headData.read(new ByteArrayInputStream(Utils.subBytes(buffer, 0, 76)));
                        size = headData.dataLength.get();
                        int tag = headData.tag.get();
                        int event = headData.event.get();
                        LogUtils.e("实际大小" + length + "=tou=" +
                                " start" + "**********debugTO" + "***************size=" + size
                                + "***\n");
                        LogUtils.e("=tou=" + "**********");
                        LogUtils.e("实际大小" + length + "=tou=" +
                                "length=" + size
                                + "==msgType=" + headData.msgType.get() + "==event=" + event + "=tag=" + tag);
                        // Example: a 150-byte read declaring dataLength 150 is dispatched at once.
                        // A 200-byte read declaring 1000 with tag 500 starts assembly, and later
                        // chunks follow it because isRead is then false.
                        if (length < 200 && isRead && size > 0) {
                            LogUtils.e("action=协议完整" + tag);
                            ControllerValue(buffer, size, tag, event);

                        } else if (!isRead || (size > 0 && tag <= 1000)) {
                            // 分包数据，拼接到 Const.videoData
                            LogUtils.e("action=合成协议" + tag);
                            // Assembly only proceeds while Const.isRead is true. It is set false
                            // when a payload completes here, so another payload is taken only
                            // after it is set true again.
                            if (Const.isRead) {
                                int appendEnd = appendIndex + length;
                                byte[] part = buffer;
                                if (isFirst) {
                                    compositeTag = tag;
                                    isRead = false;
                                    isFirst = false;
                                    LogUtils.e("==tt=" + size + "==" + ((int) size));
                                    // The target array is sized from the declared length of the
                                    // first chunk, cast to int.
                                    Const.videoData = new byte[(int) size];
                                    sizeMax = size;
                                }
                                // Example: sizeMax 450 with 200-byte chunks. appendEnd is 200,
                                // then 400, and both continue. The third chunk starts at 400,
                                // gives appendEnd 600, is cut to its first 50 bytes and completes
                                // the payload. The first chunk's head bytes count toward the
                                // payload.
                                if (sizeMax > appendEnd) {
                                    LogUtils.e("继续合并--->" + appendIndex);
                                } else {
                                    LogUtils.e("合并完成--->" + sizeMax + "=" + appendIndex);
                                    part = Utils.subBytes(buffer, 0, (int) (sizeMax
                                            - appendIndex));
                                    isComposite = true;
                                }
                                if (appendIndex <= sizeMax) {
                                    Utils.setByte(part, appendIndex);
                                }

                                appendIndex += length;
                                if (isComposite) {
                                    // State is reset before dispatch so the next chunk starts a
                                    // new message.
                                    appendIndex = 0;
                                    isFirst = true;
                                    isRead = true;
                                    isComposite = false;
                                    Const.isRead = false;
                                    ControllerValue(Const.videoData, sizeMax, compositeTag, event);

                                }


                            }
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.getMessage());
            }
        }

        /**
         * Dispatches by tag: 200 is ignored, a login tag with event 0 posts success, and the two
         * list tags are parsed from offset 76. The outer catch keeps a malformed payload from
         * ending the read loop.
         */
        public void ControllerValue(byte[] buffer, long size, int tag, int event) {
            try {
                LogUtils.e("action=" + tag);
                if (tag == 200) {
                    LogUtils.e(event + "===心跳,不处理==" + tag);
                } else if (tag == Const.LOGIN && event == 0) {
                    LogUtils.e(event + "===登录成功==" + tag);
                    EventBus.getDefault().post(new MessageEvent("登录成功", event));
                } else if (tag == Const.DEVICESARE) {
                    // Example: size 364 gives (364 - 76) / 96 = 3 records at offsets 76, 172 and
                    // 268. Integer division drops a trailing partial record.
                    long devicesSize = (size - 76) / 96;
                    if (size > 0) {
                        int k = 0;
                        List<Devices> deviceAres = new ArrayList<Devices>();
                        Devices devices;
                        byte[] device;
                        String areNameAbove;
                        int hidden;
                        for (int i = 0; i < devicesSize; i++) {
                            device = Utils.subBytes(buffer, k + 76, 96);
                            k += 96;
                            areNameAbove = Utils.toStr(Utils.subBytes(device, 32, 32), 32);
                            hidden = 0;
                            // hidden is 1 when the string from the record's second 32 bytes is
                            // non-empty.
                            if (areNameAbove != null && areNameAbove.length() > 0) {
                                hidden = 1;
                            }
                            devices = new Devices(Utils.toStr(Utils.subBytes(device, 0, 32), 32),
                                    areNameAbove, hidden);
                            deviceAres.add(devices);
                        }
                        // Replies arriving within 3000 ms of the last post are dropped, not
                        // delayed. Posted lists carry code 100.
                        if (System.currentTimeMillis() - lastAreaListPostTime < 3000) {
                            LogUtils.e("时间不到 action=" + tag);
                        } else {
                            lastAreaListPostTime = System.currentTimeMillis();
                            EventBus.getDefault().post(new MessageEvent("文件列表成功", 100, deviceAres));
                        }

                    }


                } else if (tag == Const.DEVICESARELIST) {
                    int k = 0;
                    Devices devices;
                    Map<String, List<Devices>> devicesCart = new HashMap<String, List<Devices>>();
                    // Each 168-byte record holds the id in bytes 0-31, the name in 32-63, the area
                    // in 64-95, maxConnect at byte 96 and online at byte 103. Example: size 412
                    // gives 2 records.
                    for (int j = 0; j < (size - 76) / 168; j++) {
                        try {
                            byte[] cars = Utils
                                    .subBytes(buffer, k + 76, 168);
                            k += 168;
                            devices = new Devices();
                            devices.deviceId = Utils.toStr(cars, 32);
                            devices.deviceName = Utils.toStr(Utils.subBytes(cars, 32, 32), 32);
                            devices.deviceAre = Utils.toStr(Utils.subBytes(cars, 64, 32), 32);
                            ByteBuffer bb = ByteBuffer.wrap(Utils.subBytes(cars, 96, 1));
                            // ByteBuffer.get reads the single byte as a signed value.
                            devices.maxConnect = bb.get();
                            bb = ByteBuffer.wrap(Utils.subBytes(cars, 103, 1));
                            devices.online = bb.get();
                            devices.fileType = FileType.video;
                            devices.str = devices.online == 1 ? "在线" : "不在线";
                            LogUtils.d(size + "=id=" + Utils.toStr(cars, 32));
                            LogUtils.d("name=" + Utils.toStr(Utils.subBytes(cars, 32, 32), 32));
                            LogUtils.d(devices.deviceId.equals(devices.deviceName));
                            LogUtils.d("are=" + devices.deviceAre);
                            // 按区域分组
                            if (devices.deviceAre != null && devices.deviceAre.length() > 0) {
                                List<Devices> list = devicesCart.get(devices.deviceAre);
                                // Every stored list is created holding one device, so the else
                                // branch runs only for an area not seen yet.
                                if (list != null && list.size() > 0) {
                                    list.add(devices);
                                } else {
                                    List<Devices> deviceList = new ArrayList<Devices>();
                                    deviceList.add(devices);
                                    devicesCart.put(devices.deviceAre, deviceList);
                                }
                            }
                        } catch (Exception e) {
                            // A failing record is logged and the loop goes on with the next j.
                            e.printStackTrace();
                            LogUtils.e(e.getMessage());
                        }
                    }
                    // The same 3000 ms throttle as the area list applies, and the grouped map is
                    // posted with code 101.
                    if (System.currentTimeMillis() - lastDeviceListPostTime < 3000) {
                        LogUtils.e("时间不到=" + tag);
                    } else {
                        lastDeviceListPostTime = System.currentTimeMillis();
                        LogUtils.e("services=" + devicesCart);
                        EventBus.getDefault().post(new MessageEvent("获取设备列表成功", 101, devicesCart));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Carries a start intent into a background thread. A missing port extra becomes 0.
     */
    class initThread extends Thread {
        private Intent data;

        public initThread(Intent data) {
            this.data = data;
        }

        @Override
        public void run() {
            super.run();
            initSocket(data.getStringExtra("ip"), data.getIntExtra("port", 0),
                    data.getStringExtra("name"), data.getStringExtra("password"));
        }
    }

    /**
     * "login" connects on a new thread and "mes" writes the "byte" extra. A null intent or any
     * other action does nothing, and the default start mode from Service is returned.
     */
    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        if (data != null) {
            String action = data.getStringExtra("action");
            LogUtils.e("action:=" + action);
            if ("login".equals(action)) {
                try {
                    new initThread(data).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("mes".equals(action)) {
                new SendMsgThread(data.getByteArrayExtra("byte")).start();

            }
        }
        return super.onStartCommand(data, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order matters: the heartbeat stops first so it cannot start a send while the reader and
        // socket are being closed.
        mHandler.removeCallbacks(heartBeatRunnable);
        if (mReadThread != null) {
            mReadThread.release();
        }
        releaseLastSocket(mSocket);
        Log.d("service", "onDestroy=" + getClass().getName());
    }

    /**
     * Tolerates a null reference, a cleared referent and an already closed socket, and only logs
     * an IOException. The reader and the service usually hold references to the same socket, so
     * the second close is skipped.
     */
    private void releaseLastSocket(WeakReference<Socket> socketRef) {
        try {
            if (null != socketRef) {
                Socket sk = socketRef.get();
                if (sk != null && !sk.isClosed()) {
                    sk.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
