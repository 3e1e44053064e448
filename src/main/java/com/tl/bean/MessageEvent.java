/*
 * Event object pairing an event code with one kind of payload, chosen by constructor: a
 * ByteBuffer, one GPS report, a connection address with link id and index, a device list, a GPS
 * list, a map of device lists, or a byte array with an optional index. Fields that the chosen
 * constructor does not fill keep null or 0, so a reader must use the getter that matches the
 * event. Only ip and status can change after construction.
 */
package com.tl.bean;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class MessageEvent {
    /**
     * -1 is only the declared default; every constructor overwrites it.
     */
    private int event = -1;
    /**
     * No constructor sets this, so it reads 0 until setStatus is called.
     */
    private int status;
    private String msg;
    private GpsData mGpsData;
    private ByteBuffer buffer;
    private byte[] bytes;
    private int index;
    private List<Devices> deviceAres;
    private Map<String,List<Devices>> devicesCart;
    private int linkId;
    private String ip;
    private int port;
    private List<GpsData> gpsData;

    public MessageEvent(int event, ByteBuffer byteBuffer) {
        this.event = event;
        this.buffer=byteBuffer;
    }



    public MessageEvent(String msg, int event) {
        this.msg = msg;
        this.event = event;
    }

    public MessageEvent(String msg, int event, GpsData mGpsData) {
        this.msg = msg;
        this.event = event;
        this.mGpsData = mGpsData;
    }
    /**
     * Carries the connection target: ip and port plus the link id and index.
     */
    public MessageEvent(String msg, int event, String ip, int port,int linkId,int index) {
        this.msg = msg;
        this.event = event;
        this.ip = ip;
        this.port = port;
        this.linkId = linkId;
        this.index = index;
    }

    public MessageEvent(String msg, int event,List<Devices> deviceAres) {
        this.msg = msg;
        this.event = event;
        this.deviceAres=deviceAres;
    }

    /**
     * The boolean is never stored. It only separates this overload from the List<Devices> one,
     * because both lists erase to List and would otherwise clash.
     */
    public MessageEvent(String msg, int event,List<GpsData>  gpsData,boolean b) {
        this.msg = msg;
        this.event = event;
        this.gpsData=gpsData;
    }
    public MessageEvent(String msg, int event,Map<String,List<Devices>> devicesCart) {
        this.msg = msg;
        this.event = event;
        this.devicesCart=devicesCart;
    }


    public MessageEvent(String msg, int event, byte[] bytes) {
        this.msg = msg;
        this.event = event;
        this.bytes = bytes;
    }
    /**
     * Same as the byte-array form, but also records which index the bytes belong to.
     */
    public MessageEvent(String msg, int event, byte[] bytes,int index) {
        this.msg = msg;
        this.event = event;
        this.bytes = bytes;
        this.index=index;
    }

    public Map<String,List<Devices>> getDevicesCart() {
        return devicesCart;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getLinkId() {
        return linkId;
    }

    public String getMsg() {
        return msg;
    }

    public int getEvent() {
        return event;
    }

    public List<Devices> getDeviceAres() {
        return deviceAres;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public GpsData getmGpsData() {
        return mGpsData;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<GpsData> getGpsData() {
        return gpsData;
    }
}
