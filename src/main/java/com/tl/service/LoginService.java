/*
 * Keeps one OkSocket TCP connection to a server, logs in with a name and password, and turns the
 * server's framed binary replies into EventBus MessageEvents for the rest of the app.
 * onStartCommand dispatches on the "action" extra: "login" opens a connection, "mes" sends a byte
 * payload (holding it in pendingMessage and logging in from saved preferences when not connected),
 * and "stop" disconnects. initSocket installs a reader protocol with a 76-byte header and a
 * listener that sends the credentials once connected, then reads code, type and event from each
 * reply header. Heartbeats and GPS pushes are handled in the listener; login, device, history and
 * track replies are parsed in ControllerValue. The callbacks share and change manager, infoClient,
 * isLogin, connectCount and pendingMessage.
 */
package com.tl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.tl.bean.Devices;
import com.tl.bean.FileType;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.bean.OkSend;
import com.tl.bean.OkSendMes;
import com.tl.bean.PulseData;
import com.tl.util.Const;
import com.tl.util.IPUtil;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginService extends Service {

    /**
     * Current connection manager, replaced on every initSocket call and used to feed heartbeats
     * and to disconnect.
     */
    IConnectionManager manager = null;
    /**
     * Connection info saved when a connection succeeds; the "mes" and "stop" actions and the
     * pending send reopen the connection through it, so it stays null until the first success.
     */
    ConnectionInfo infoClient = null;
    /**
     * Gates automatic reconnection after a disconnect. startLogin clears it and only a successful
     * login reply sets it again, so retries happen only after the server has accepted the
     * credentials.
     */
    boolean isLogin = true;
    /**
     * Reconnection attempts since the last successful connection; onSocketConnectionSuccess resets
     * it to zero.
     */
    int connectCount = 0;
    /**
     * At most one payload waits for login here; a second "mes" while offline overwrites the first.
     * ControllerValue sends it and clears it on login success.
     */
    OkSendMes pendingMessage = null;
    /**
     * Kept so the listener can be unregistered before a new manager replaces it and in onDestroy.
     */
    ISocketActionListener listener = null;
    private Context mContext;

    /**
     * Returns null, so the service is used only through startService intents and cannot be bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is what the login handler later uses to store the ClientID in
        // preferences.
        mContext = getApplicationContext();

        Log.d("service", "onCreate=" + getClass().getName());
    }


    /**
     * ip, port, name and pass are captured by the listener, so each reconnect attempt reuses the
     * same server and credentials. Any exception is only printed, which can leave manager set
     * without a live connection.
     */
    private void initSocket(final String ip, final int port, final String name, final String pass) {
        try {
            ConnectionInfo info = new ConnectionInfo(ip, port);
            // Unregistering first keeps the previous listener from handling events once a new
            // manager takes over.
            if (manager != null)
                manager.unRegisterReceiver(listener);
            manager = OkSocket.open(info);
            OkSocketOptions okOptions = manager.getOption();
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(okOptions);

            // Frames are a fixed 76-byte header followed by a body; the header layout read later
            // is bytes 0-3 total length, 4-5 type, 6-7 event, 8-9 code, 12-43 client id and 44-75
            // a second 32-byte id.
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    //返回本协议中的包头长度,框架会在接收到包头长度的数据时将其回调给你以解析数据净荷长度
                    return 76;
                }

                // ByteBuffer reads big-endian by default, so header bytes 00 00 00 A0 give a total
                // of 160 and a body of 160 - 76 = 84 bytes.
                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    // the first 4 header bytes hold the total packet length
                    int packetLength = ByteBuffer.wrap(Utils.subBytes(header, 0, 4)).getInt();
                    return packetLength - 76;
                }
            });
            manager.option(builder.build());
            // The assignment inside the call stores the new listener in the field so later code
            // can unregister it.
            manager.registerReceiver(listener = new ISocketActionListener() {
                @Override
                public void onSocketIOThreadStart(String action) {
                    LogUtils.e("onSocketIOThreadStart  serviceERR=" + action);
                }

                @Override
                public void onSocketIOThreadShutdown(String action, Exception e) {
                    LogUtils.e("onSocketIOThreadShutdown 异常 serviceERR=" + action);

                }

                // The listener removes itself and reports code 404. When isLogin is true it
                // reconnects through a fresh initSocket, at most five times in a row: the sixth
                // disconnect without an intervening success stops retrying.
                // onSocketConnectionFailed posts an error but never retries.
                @Override
                public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                    LogUtils.e(manager.isConnect() + "onSocketDisconnection 连接断开 serviceERR=" + info + "=" + action);
                    manager.unRegisterReceiver(this);
                    EventBus.getDefault().post(new MessageEvent("Connection failed 02", 404));

                    if (isLogin) {
                        connectCount++;
                        if (connectCount <= 5) {
                            initSocket(ip, port, name, pass);

                        }
                    }


                }

                // A new connection only sends the OkSend login packet; login success is decided
                // later by the server's LOGIN reply.
                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    connectCount = 0;
                    infoClient = info;
                    OkSocket.open(info).send(new OkSend(name, pass));
                    LogUtils.e(name + "===onSocketConnectionSuccess连接成功 serviceERR=" + info + "=" + action);
                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    EventBus.getDefault().post(new MessageEvent("Connection failed 03", 404));
                    LogUtils.e("onSocketConnectionFailed serviceERR=" + info + "=" + action);
                }

                // Every reply is routed by three header fields: code at bytes 8-9, type at 4-5 and
                // event at 6-7. Code is checked first, so type is consulted only when code is
                // neither 200 nor one of the five known reply codes.
                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    short event;
                    byte[] byteHead = data.getHeadBytes();
                    ByteBuffer.wrap(Utils.subBytes(byteHead, 0, 4)).getInt();
                    short code = ByteBuffer.wrap(Utils.subBytes(byteHead, 8, 2)).getShort();//状态
                    short type = ByteBuffer.wrap(Utils.subBytes(byteHead, 4, 2)).getShort();
                    event = ByteBuffer.wrap(Utils.subBytes(byteHead, 6, 2)).getShort();
                    // Feeding the pulse manager records that the server answered the heartbeat.
                    if (code == 200) {//心跳
                        manager.getPulseManager().feed();
                    } else if (code == Const.LOGIN || code == Const.DEVICESARE || code == Const.DEVICESARELIST || code == Const.HISTORYPALY || code == Const.HISTORYMAP) {
                        // A LOGIN reply with event 0 is a success: the first 32 body bytes become
                        // the ClientID, and heartbeats start with PulseData.
                        if (code == Const.LOGIN && event == 0) {
                            isLogin = true;
                            String clientId = Utils.toStr(data.getBodyBytes(), 32);
                            PreferencesUtils.putString(mContext, "ClientID", clientId);
                            OkSocket.open(info).getPulseManager().setPulseSendable(new PulseData()).pulse();
                        } else if (code == Const.LOGIN) {
                            //登录异常
                            EventBus.getDefault().post(new MessageEvent(code + "user and password err", 404));
                            // The listener is unregistered before disconnecting, so
                            // onSocketDisconnection does not run for this disconnect and no retry
                            // is attempted with the rejected credentials.
                            if (manager != null) {
                                manager.unRegisterReceiver(this);
                                manager.disconnect();
                            }

                        } else {
                            LogUtils.d("else -->" + code);

                        }
                        // Only replies with event 0 reach ControllerValue, so a rejected login
                        // never posts "login success".
                        if (event == 0)
                            ControllerValue(data.getBodyBytes(), code, event);
                    } else if (type == 1) {
                        final byte[] bytes = data.getBodyBytes();
                        if (bytes != null)
                            if (bytes.length == 87) {
                                GpsData gpsData = new GpsData();
                                gpsData.clienId = Utils.toStr(Utils.subBytes(data.getHeadBytes(), 12, 32), 32);
                                gpsData.dateTime = Utils.toStr(bytes, 16);
                                gpsData.type = ByteBuffer.wrap(Utils.subBytes(bytes, 16, 1)).get();
                                gpsData.latitude = Utils.toStr(Utils.subBytes(bytes, 17, 16), 16);
                                gpsData.ns = ByteBuffer.wrap(Utils.subBytes(bytes, 33, 1)).get();
                                gpsData.longitude = Utils.toStr(Utils.subBytes(bytes, 34, 16), 16);
                                gpsData.ew = ByteBuffer.wrap(Utils.subBytes(bytes, 50, 1)).get();
                                gpsData.km = Utils.toStr(Utils.subBytes(bytes, 51, 16), 16);
                                gpsData.direction = Utils.toStr(Utils.subBytes(bytes, 67, 16), 16);
                                // The last four bytes are read as an unsigned number, so bytes FF
                                // FF FF FF give "4294967295" rather than a negative value.
                                gpsData.date = new BigInteger(1, Utils.subBytes(bytes, 83, 4)).toString(10);
                                StringBuilder append = new StringBuilder();
                                append.append("gps=" + bytes.length);
                                append.append("=gps=clienid=" + Utils.toStr(Utils.subBytes(data.getHeadBytes(), 12, 32), 32));
                                append.append("=gps=id=" + Utils.toStr(Utils.subBytes(data.getHeadBytes(), 44, 32), 32));
                                append.append("=gps=time=" + Utils.toStr(bytes, 16));
                                append.append("=gps=定位=" + ByteBuffer.wrap(Utils.subBytes(bytes, 16, 1)).get());
                                append.append("=gps=纬度=" + Utils.toStr(Utils.subBytes(bytes, 17, 16), 16));
                                append.append("=gps=南北纬=" + ByteBuffer.wrap(Utils.subBytes(bytes, 33, 1)).get());
                                append.append("=gps=经度=" + Utils.toStr(Utils.subBytes(bytes, 34, 16), 16));
                                append.append("=gps=东西经度=" + ByteBuffer.wrap(Utils.subBytes(bytes, 50, 1)).get());
                                append.append("=gps=速度=" + Utils.toStr(Utils.subBytes(bytes, 51, 16), 16));
                                append.append("=gps=相对方向=" + Utils.toStr(Utils.subBytes(bytes, 67, 16), 16));


                                // The parsed point is posted with Const.Map as its code.
                                EventBus.getDefault().post(new MessageEvent(code + "gps", Const.Map, gpsData));

                            }


                    }

                }


                @Override
                public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                    LogUtils.d("onSocketWriteResponse service=" + info + "=" + action);
                }

                @Override
                public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                    LogUtils.d("onPulseSend service=" + info + "=" + data);
                }
            });
            manager.connect();
            LogUtils.e("--serviceERR-》重新创建连接=" + connectCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the body of a reply whose event is 0, choosing the layout by status code and posting
     * the result on EventBus. Any exception in the parsing is caught and printed, so a malformed
     * body produces no event.
     */
    public void ControllerValue(byte[] bytes, int status, int event) {
        try {
            int size = bytes.length;
            LogUtils.e("status action=" + status + " =size=" + size + "==event" + event);
            if (status == 200) {
                LogUtils.e(event + "===心跳,不处理==" + status);

            } else if (status == Const.LOGIN && event == 0) {
                //event =0登录成功 不=0登录失败

                LogUtils.e(event + "===登录成功==" + status);
                EventBus.getDefault().post(new MessageEvent("login success", event));
                // A payload queued by a "mes" action while offline is sent once login succeeds,
                // then cleared so it is sent only once.
                if (pendingMessage != null) {
                    OkSocket.open(infoClient).send(pendingMessage);
                    pendingMessage = null;
                }
            } else if (status == Const.DEVICESARE) {
                //device_ARE_list
                if (size > 0) {
                    // The body is a run of 96-byte records and any trailing partial record is
                    // ignored, e.g. a 200-byte body yields 2 records and drops 8 bytes.
                    long num = size / 96;
                    List<Devices> deviceAres = new ArrayList<>();
                    byte[] device = null;
                    String areNameAbove;
                    int hidden;
                    int k = 0;
                    for (int i = 0; i < num; i++) {
                        device = Utils.subBytes(bytes, k, 96);
                        k += 96;
                        areNameAbove = Utils.toStr(Utils.subBytes(device, 32, 32), 32);
                        // hidden becomes 1 only when the second 32-byte name (bytes 32-63 of the
                        // record) is non-empty.
                        hidden = 0;
                        if (areNameAbove != null && areNameAbove.length() > 0) {
                            hidden = 1;
                        }
                        deviceAres.add(new Devices(Utils.toStr(Utils.subBytes(device, 0, 32), 32), areNameAbove, hidden));
                    }
                    // The area list is posted with code 100.
                    EventBus.getDefault().post(new MessageEvent("file success", 100, deviceAres));

                }
            } else if (status == Const.DEVICESARELIST) {
                Devices devices = null;
                byte[] cars = null;
                //device_list
                int k = 0;
                Map<String, List<Devices>> devicesCart = new HashMap<>();
                // Each 168-byte record holds the id at bytes 0-31, the name at 32-63 and the area
                // at 64-95, with single bytes read at 96 and 103.
                for (int j = 0; j < size / 168; j++) {
                    try {

                        cars = Utils.subBytes(bytes, k, 168);
                        k += 168;
                        devices = new Devices();
                        devices.deviceId = Utils.toStr(cars, 32);
                        devices.deviceName = Utils.toStr(Utils.subBytes(cars, 32, 32), 32);
                        devices.deviceAre = Utils.toStr(Utils.subBytes(cars, 64, 32), 32);
                        // get() on the two-byte slice reads only its first byte, byte 96 of the
                        // record.
                        devices.maxConnect = ByteBuffer.wrap(Utils.subBytes(cars, 96, 2)).get();
                        devices.online = ByteBuffer.wrap(Utils.subBytes(cars, 103, 1)).get();
                        devices.fileType = FileType.video;
                        devices.str = devices.online + "";
                        LogUtils.e("base16=" + Utils.bytesToHexFun3(cars));
                        // Devices are grouped by area name; a device with an empty area is left
                        // out of the posted map.
                        if (devices.deviceAre != null && devices.deviceAre.length() > 0) {
                            List<Devices> list = devicesCart.get(devices.deviceAre);
                            if (list != null && list.size() > 0) {
                                list.add(devices);

                            } else {
                                List<Devices> deviceList = new ArrayList<>();
                                deviceList.add(devices);
                                devicesCart.put(devices.deviceAre, deviceList);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                    }

                }
                LogUtils.e("services=" + devicesCart);
                // The map of area to devices is posted with code 101, and is posted even when
                // empty.
                EventBus.getDefault().post(new MessageEvent("devices success", 101, devicesCart));
            } else if (status == Const.HISTORYPALY) {
                //服务器回复录像列表查询结果
                short stopId;
                List<Devices> historyVideos = new ArrayList<>();
                // Body layout: bytes 0-1 a count, 2-3 a start id, 4-5 a stop id, then 84-byte
                // records from offset 6. The record count is (size - 82) / 84, e.g. a 250-byte
                // body gives 168 / 84 = 2 records.
                if (size > 84) {
                    long num = (size - 2 - 80) / 84;
                    short startId;
                    byte[] device;
                    LogUtils.e(num + "=play count=" + ByteBuffer.wrap(Utils.subBytes(bytes, 0, 2)).getShort());
                    startId = ByteBuffer.wrap(Utils.subBytes(bytes, 2, 2)).getShort();
                    LogUtils.e(size + "=play startId=" + startId);
                    stopId = ByteBuffer.wrap(Utils.subBytes(bytes, 4, 2)).getShort();
                    LogUtils.e((size - 2 - 80) + "play stopid=" + stopId);
                    byte[] records = Utils.subBytes(bytes, 6, size - 2 - 80);
                    int k = 0;
                    Devices historyVideo = null;
                    for (int i = 0; i < num; i++) {
                        // Record layout: byte 1 a type, 2-5 start time, 6-9 stop time, 12-15 a
                        // size and 20-83 a file path; only the part after the last "/" is kept as
                        // the name.
                        device = Utils.subBytes(records, k, 84);
                        k += 84;
                        String fileName = Utils.toStr(Utils.subBytes(device, 20, 64), 64);
                        historyVideo = new Devices();
                        historyVideo.deviceName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        historyVideo.fileType = FileType.video;
                        historyVideo.startTime = ByteBuffer.wrap(Utils.subBytes(device, 2, 4)).getInt();
                        historyVideo.stopTime = ByteBuffer.wrap(Utils.subBytes(device, 6, 4)).getInt();
                        short tId = ByteBuffer.wrap(Utils.subBytes(device, 1, 1)).get();
                        historyVideo.type = tId + "";
                        historyVideo.str = Utils.getTime(historyVideo.startTime) + "~" + Utils.getTime(historyVideo.stopTime) + " " + Utils.getDataSize(ByteBuffer.wrap(Utils.subBytes(device, 12, 4)).getInt());
                        historyVideos.add(historyVideo);
                    }
                    EventBus.getDefault().post(new MessageEvent("history success", Const.HISTORYPALY, historyVideos));
                } else {
                    // An empty list is still posted so a listener waiting for history gets an
                    // answer.
                    EventBus.getDefault().post(new MessageEvent("history success", Const.HISTORYPALY, historyVideos));
                }

            } else if (status == Const.HISTORYMAP) {
                GpsData gpsData = new GpsData();
                // The first four bytes are read unsigned and converted by IPUtil.longToIP, so a
                // high first byte does not turn negative.
                String ip = ((IPUtil.longToIP(Long.valueOf(new BigInteger(1, Utils.subBytes(bytes, 0, 4)).toString(10)))));
                // Masking with 0xFFFF makes the port unsigned, so bytes 0x1F 0x90 give 8080 and
                // bytes FF FF give 65535 instead of -1.
                int port = ByteBuffer.wrap(Utils.subBytes(bytes, 4, 2)).getShort() & 0xFFFF;
                gpsData.ip = ip;
                gpsData.port = port;

                EventBus.getDefault().post(new MessageEvent("track  success", Const.HISTORYMAP, gpsData));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true once initSocket has created a manager; the byte array argument is not read.
     */
    private boolean sendMsg(byte[] bytes) {

        if (manager != null)
            return true;
        else
            return false;
    }

    /**
     * Clears isLogin before connecting, so disconnects during this attempt do not reconnect until
     * the server confirms the login. A missing port extra gives 0.
     */
    void startLogin(Intent intent) {
        try {
            isLogin = false;
            String ip = intent.getStringExtra("ip");
            int port = intent.getIntExtra("port", 0);
            String name = intent.getStringExtra("name");
            String password = intent.getStringExtra("password");
            initSocket(ip, port, name, password);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing "action" extra throws inside the try and is only printed. For "mes" while offline,
     * pendingMessage is set before the saved settings are read, so it stays queued even if reading
     * the port fails.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String action = intent.getStringExtra("action");
                LogUtils.e("action=" + action);
                if (action.equals("login")) {
                    startLogin(intent);
                } else if (action.equals("mes")) {
                    if (manager != null && manager.isConnect()) {
                        LogUtils.e(manager + "====mes==" + manager.isConnect());
                        OkSocket.open(infoClient).send(new OkSendMes(intent.getByteArrayExtra("byte")));
                    } else {
                        Intent loginIntent = new Intent();
                        pendingMessage = new OkSendMes(intent.getByteArrayExtra("byte"));
                        String ip = PreferencesUtils.getString(getApplicationContext(), "ip", "");
                        // The saved port is a string parsed with Integer.valueOf; a missing or
                        // non-numeric value throws and stops the login.
                        int port = Integer.valueOf(PreferencesUtils.getString(getApplicationContext(), "port"));
                        String name = PreferencesUtils.getString(getApplicationContext(), "name", "");
                        String password = PreferencesUtils.getString(getApplicationContext(), "password", "");
                        loginIntent.putExtra("ip", ip);
                        loginIntent.putExtra("port", port);
                        loginIntent.putExtra("name", name);
                        loginIntent.putExtra("password", password);
                        startLogin(loginIntent);
                    }
                } else if (action.equals("stop")) {
                    // Clearing isLogin first keeps the resulting disconnect from triggering
                    // automatic reconnection.
                    isLogin = false;
                    OkSocket.open(infoClient).disconnect();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before disconnecting keeps the disconnect callback, and its reconnection
        // path, from running while the service is destroyed.
        if (manager != null) {
            manager.unRegisterReceiver(listener);
            manager.disconnect();
        }


        Log.d("service", "onDestroy=" + getClass().getName());
    }
}
