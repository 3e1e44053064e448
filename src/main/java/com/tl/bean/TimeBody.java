/*
 * Big-endian 8-byte pair of 32-bit start and stop times, the same fields and order as the times
 * inside ConnectPlayBody.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class TimeBody extends Struct {
    public Unsigned32 timeStart = new Unsigned32(32);//开始时间
    public Unsigned32 timeStop = new Unsigned32(32);//结束时间

    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }
}
