/*
 * An Android service that keeps one OkSocket TCP connection, logs in to the server and posts the
 * results through EventBus. The "login", "mes" and "stop" start actions open a connection, send a
 * byte payload or disconnect. A "mes" payload that arrives while disconnected is kept in
 * pendingMessage and sent once the login succeeds. Each packet starts with a 76-byte header, and
 * its first four bytes give the total length. The listener feeds the heartbeat on code 200 and
 * starts heartbeats when the login reply has event 0. ControllerValue then posts the login event
 * or decodes 54-byte history records into GpsData lists. After a failed or dropped connection, the
 * listener rebuilds the socket through initSocket, and the shared connectCount limits those
 * retries.
 */
package com.tl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.bean.OkSend;
import com.tl.bean.OkSendMes;
import com.tl.bean.PulseData;
import com.tl.util.Const;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GpsService extends Service {


    private Context mContext;
    /**
     * The current connection manager; it stays null until the first login, and "login" starts a
     * connection only while it is null.
     */
    IConnectionManager manager = null;
    /**
     * The address of the last successful connection; "mes" and "stop" pass it to OkSocket.open to
     * reach that connection again.
     */
    ConnectionInfo infoClient =null;
    /**
     * Set false by startLogin and "stop", and true when the login reply has event 0; a
     * disconnection triggers a reconnect only while it is true.
     */
    boolean isLogin =true;
    /**
     * Counts consecutive failed or dropped connections; a success resets it, and retries stop once
     * it goes past 5, so at most five retries follow.
     */
    int connectCount=0;
    /**
     * Holds at most one payload waiting for login, so a newer "mes" replaces an older one; it is
     * sent and cleared after login succeeds.
     */
    OkSendMes pendingMessage =null;
    /**
     * Kept so the listener can be unregistered when the socket is rebuilt or the service is
     * destroyed.
     */
    ISocketActionListener listener =null;



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        mContext=getApplicationContext();
        Log.d("service","GpsService onCreate="+getClass().getName());
    }

    /**
     * Builds a new manager for ip:port; name and pass are captured so the listener can send the
     * login and call this method again on retry.
     */
    private void initSocket(final String ip,final int port,final String name,final String pass){
        try{

            ConnectionInfo info = new ConnectionInfo(ip, port);
            // The old listener is unregistered first, so callbacks from the previous manager no
            // longer reach it.
            if(manager!=null)manager.unRegisterReceiver(listener);
            manager = OkSocket.open(info);
            OkSocketOptions options = manager.getOption();
            //修改这个属性
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            builder.setReadByteOrder(ByteOrder.LITTLE_ENDIAN);
            //设置自定义解析头
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    //你的协议头固定长度,应该一直读取这个长度的数据
                    return 76;
                }

                //头部前4字节为整个数据包长度
                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    // ByteBuffer.wrap reads these four bytes big-endian, whatever order was set
                    // above. For example, a packet length of 130 gives a body of 130-76 = 54
                    // bytes, which is one history record.
                    int packetLength =  ByteBuffer.wrap(Utils.subBytes(header, 0, 4)).getInt();
                    LogUtils.e("GpsService getBodyLength="+packetLength);
                    return packetLength-76;
                }
            });

            manager.option(builder.build());
            //设置Socket行为监听
            manager.registerReceiver(listener = new ISocketActionListener() {
                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    //发送连接事件，来发送登陆
                    connectCount=0;
                    infoClient=info;
                    OkSocket.open(info).send(new OkSend(name,pass));
                    LogUtils.e("GpsService onSocketConnectionSuccess连接成功 serviceERR=" + info + "=" + action);

                }

                @Override
                public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                    LogUtils.e(manager.isConnect()+"GpsService onSocketDisconnection 连接断开 serviceERR=" + info+"=" + action);
                    // This listener removes itself and posts an error event with code 404. It
                    // reconnects only when logged in and below the retry limit.
                    manager.unRegisterReceiver(this);
                    EventBus.getDefault().post(new MessageEvent("连接异常02",404));
                    if(!isLogin)return;
                    connectCount++;
                    if(connectCount>5)return;
                    initSocket(ip,port,name,pass);
                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    LogUtils.e("GpsService onSocketConnectionFailed serviceERR=" + info+"=" + action);
                    // Unlike a disconnection, a failed connect retries even when isLogin is false.
                    connectCount++;
                    if(connectCount>5)return;
                    initSocket(ip,port,name,pass);
                }

                @Override
                public void onSocketIOThreadStart(String action) {
                    LogUtils.e("GpsService onSocketIOThreadStart  serviceERR=" + action);
                }

                @Override
                public void onSocketIOThreadShutdown(String action, Exception e) {
                    LogUtils.e("GpsService onSocketIOThreadShutdown 异常 serviceERR=" + action);
                }

                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    // The header bytes are laid out as 0-3 for the size, 4-5 for the type, 6-7 for
                    // the event and 8-9 for the code, which the log calls tag. ByteBuffer reads
                    // each field big-endian.
                    int size = ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(),0, 4)).getInt();
                    short code = ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(),8, 2)).getShort();
                    short type = ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(),4, 2)).getShort();
                    short event = ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 6, 2)).getShort();

                    LogUtils.e("GpsService status size="+size+"==tag="+code+"=event="+event+"=type="+type);

                    //200 心跳命令
                    if(code==200){

                        LogUtils.e("GpsService status=心跳处理--->反馈");
                        // A heartbeat reply feeds the pulse manager, so the heartbeat keeps
                        // running.
                        manager.getPulseManager().feed();

                    }else if(code==Const.LOGIN||code==Const.HISTORYMAPLIST){//读取数据
                        // When the login reply has event 0, the listener marks the session logged
                        // in and starts periodic PulseData heartbeats before ControllerValue runs.
                        if(code==Const.LOGIN&&event==0){//登录成功
                            isLogin=true;
                            OkSocket.open(info).getPulseManager().setPulseSendable(new PulseData()).pulse();
                        }


                        // Only events 0 and 10542 reach ControllerValue; packets with any other
                        // event are dropped without notice.
                        if(event==0 ||event==10542 ){
                            ControllerValue(data.getBodyBytes(),code,event);
                        }

                    }
                }

                @Override
                public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                    LogUtils.d("GpsService onSocketWriteResponse service=" + info + "=" + action);
                }

                @Override
                public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                    LogUtils.d("GpsService onPulseSend service=" + info + "=" + data);
                }
            });

            manager.connect();
            LogUtils.e("--GpsService serviceERR-》重新创建连接="+connectCount);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    //功能筛选处理
    public void ControllerValue(byte body[],int action,int  event){
        try {
            int size = body.length;

            LogUtils.e("GpsService status action="+action+" =size="+size+"=="+"event"+event);
            if(action==200){//心跳直接返回
                LogUtils.e(event+"GpsService===心跳,不处理=="+action);
                return;
            }
            //登陆成功
            if(action==Const.LOGIN&&event==0){

                LogUtils.e(event+"GpsService===登录成功=="+action);
                EventBus.getDefault().post(new MessageEvent("登录成功",event));
                // The queued payload is sent once through the remembered address and then cleared,
                // so it is not sent again.
                if (pendingMessage!=null) {
                    OkSocket.open(infoClient).send(pendingMessage);
                    pendingMessage=null;
                }
            }else if(action==Const.HISTORYMAPLIST ){

                List<GpsData> points= new ArrayList<GpsData>();

                int offset=0;
                int count = 0;
                // The loop runs body.length/54 times, so trailing bytes are ignored. For example,
                // a 130-byte body yields 2 records and leaves 22 bytes unread. count rises before
                // the check, so at most Const.maxNumber points are decoded.
                for (int i=0;i<size/54;i++ ) {
                    count++;
                    try{
                        if(Const.maxNumber < count){
                            break;
                        }
                        byte record[]=Utils.subBytes(body, offset, 54);

                        GpsData gpsData = new GpsData();
                        // Within each record, latitude is read from bytes 26-29 and longitude from
                        // bytes 30-33, both as little-endian ints turned into decimal strings.
                        byte latBytes[]=Utils.subBytes(record, 26, 4);
                        byte lonBytes[]=Utils.subBytes(record, 30, 4);
                        gpsData.latitude = byteArrayToInt(latBytes);
                        gpsData.longitude = byteArrayToInt(lonBytes);
                        gpsData.latlong =byteArrayToInt(latBytes)+","+byteArrayToInt(lonBytes);
                        offset += 54;
                        points.add(gpsData);
                    }catch(Exception ex){
                        ex.printStackTrace();
                        LogUtils.e(ex.getMessage());
                        // A failing record posts an "err" event with the points decoded so far,
                        // and the loop continues.
                        EventBus.getDefault().post(new MessageEvent("err",400,points,false));
                    }
                }

                LogUtils.e("GpsService services=" + points.size());
                // The success event is posted with code 54 even when the list is empty.
                EventBus.getDefault().post(new MessageEvent("获取设备轨迹成", 54, points, true));
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /*
     * 将低字节在前的byte数组转为整数字符串
     */
    public static String byteArrayToInt(byte[] b) {
        // Reads the first four bytes as a little-endian int and returns it in decimal; for
        // example, {0x01,0x00,0x00,0x00} gives "1".
        String value="";
        try {
            value = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt()+"";
        } catch (Exception e) {
            value = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong()+"";
        }

        return value;
    }

    void startLogin(Intent intent){
        try{
            // isLogin is cleared before connecting, so a disconnection before the login reply
            // causes no reconnect. A missing "port" extra becomes 0.
            isLogin=false;
            initSocket(intent.getStringExtra("ip"),intent.getIntExtra("port", 0),intent.getStringExtra("name"),intent.getStringExtra("password"));

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        if(intent!=null){
            try{

                String action = intent.getStringExtra("action");
                LogUtils.e("action="+action);
                if (action.equals("login")) {
                    // After the first login creates a manager, repeated "login" actions are
                    // ignored.
                    if (manager==null) {
                        startLogin(intent);
                    }
                }else if (action.equals("mes")) {

                    // When connected, the payload goes straight to the remembered connection.
                    // Otherwise it is stored, and a login is started from the saved "gpsip",
                    // "gpsport", "name" and "password" preferences even if a manager already
                    // exists.
                    if (manager!=null&&manager.isConnect()) {
                        LogUtils.e(manager+"===="+"mes=="+manager.isConnect());
                        OkSocket.open(infoClient).send(new OkSendMes(intent.getByteArrayExtra("byte")));
                    }else{
                        Intent loginIntent =new Intent();
                        pendingMessage=new OkSendMes(intent.getByteArrayExtra("byte"));

                        loginIntent.putExtra("ip",PreferencesUtils.getString(getApplicationContext(),"gpsip",""));
                        // If the stored port is not numeric, Integer.valueOf throws; the outer
                        // catch prints it and no login starts.
                        loginIntent.putExtra("port",Integer.valueOf(PreferencesUtils.getString(getApplicationContext(),"gpsport")));
                        loginIntent.putExtra("name",PreferencesUtils.getString(getApplicationContext(),"name",""));
                        loginIntent.putExtra("password",PreferencesUtils.getString(getApplicationContext(),"password",""));
                        startLogin(loginIntent);
                    }

                }else if (action.equals("stop")) {
                    //断开
                    isLogin=false;
                    // isLogin is cleared before disconnecting, so the disconnection callback does
                    // not reconnect.
                    OkSocket.open(infoClient).disconnect();

                }


            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
        return super.onStartCommand(intent,flags,startId);
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        if(manager!=null){
            // The listener is removed before disconnecting, so the disconnection callback cannot
            // start a new connection after the service is destroyed.
            manager.unRegisterReceiver(listener);
            manager.disconnect();
        }

        Log.d("service","onDestroy="+getClass().getName());

    }
}
