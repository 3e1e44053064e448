/*
 * Big-endian struct of 32 bytes. A 20-byte prefix (a 16-byte server message id, two single bytes
 * and two more bytes) comes first, then the same 12-byte length, type, event, serial and
 * sub-version header as ConnectPlay.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class ConnectVideo extends Struct {
    public Unsigned8[] uuid = array(new Unsigned8[16]);//服务器端消息头编号16字节。
    public Unsigned8 def1 = new Unsigned8(8);
    public Unsigned8 connectTypeU8 = new Unsigned8(8);
    public Unsigned8[] def2 = array(new Unsigned8[2]);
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
