/*
 * Big-endian playback request body of 20 bytes in declaration order: count and play type, 32-bit
 * start and stop times, two unlabelled 16-bit fields and a reserved 32-bit word.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class ConnectPlayBody extends Struct {
    public Unsigned16 count = new Unsigned16(16);//数量
    public Unsigned16 type = new Unsigned16(16);//请求播放类型
    public Unsigned32 timeStart = new Unsigned32(32);//开始时间
    public Unsigned32 timeStop = new Unsigned32(32);//结束时间
    public Unsigned16 maxFirst = new Unsigned16(16);
    public Unsigned16 maxCount = new Unsigned16(16);
    public Unsigned32 def = new Unsigned32(32);//保留字节


    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }
}
