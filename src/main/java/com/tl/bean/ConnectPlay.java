/*
 * Big-endian javolution struct for a 12-byte header: a 32-bit data length, then 16-bit message
 * type, event code, serial and sub-version.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class ConnectPlay extends Struct {
    public Unsigned32 dataLength = new Unsigned32(32);//数据长度
    public Unsigned16 msgType = new Unsigned16(16);//消息类型
    public Unsigned16 msgName = new Unsigned16(16);//事件码
    public Unsigned16 number = new Unsigned16(16);//消息流水
    public Unsigned16 version = new Unsigned16(16);//子版本号


    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }


}
