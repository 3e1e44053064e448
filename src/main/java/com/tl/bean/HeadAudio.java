/*
 * Big-endian struct: a message-type byte, ten reserved signed bytes, a 32-bit version and eight
 * more reserved bytes, in declaration order.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class HeadAudio extends Struct {
    public Unsigned8 msgType = new Unsigned8(8);//消息类型
    public final Signed8[] sdef1 = array(new Signed8[10]);//预留
    public Unsigned32 version = new Unsigned32(32);
    public final Signed8[] sdef2 = array(new Signed8[8]);//预留


    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }


}
