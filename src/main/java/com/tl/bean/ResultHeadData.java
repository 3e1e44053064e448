/*
 * Big-endian reply header of 76 bytes: the 12-byte length, type, event, tag and sub-version
 * header, then a client id and a device id, each held in a 32-byte UTF-8 string field.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class ResultHeadData extends Struct {

    public final Unsigned32 dataLength = new Unsigned32(32);//数据长度
    public final Unsigned16 msgType = new Unsigned16(16);//消息类型
    public final Unsigned16 event = new Unsigned16(16);//事件码
    public final Unsigned16 tag = new Unsigned16(16);//消息流水
    public final Unsigned16 version = new Unsigned16(16);//子版本号
    public final UTF8String clientID = new UTF8String(32);//客户端编号
    public final UTF8String deviceID = new UTF8String(32);//设备端编号

    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }


}
