/*
 * Login header of 96 bytes: the 20-byte HeadDataController prefix first, then the same length,
 * type, event, serial, sub-version and 64 reserved bytes as HeadData. Big-endian order comes from
 * the inherited byteOrder.
 */
package com.tl.bean;

public class LoginHeadData extends HeadDataController{
    public final Unsigned32 dataLength = new Unsigned32(32);//数据长度
    public final Unsigned16 msgType = new Unsigned16(16);//消息类型
    public final Unsigned16 event = new Unsigned16(16);//事件码
    public final Unsigned16 number = new Unsigned16(16);//消息流水
    public final Unsigned16 version = new Unsigned16(16);//子版本号
    public final Signed8[] sdef = array(new Signed8[32]);//预留
    public final Signed8[] sdef1 = array(new Signed8[32]);//预留


}
