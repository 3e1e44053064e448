/*
 * Big-endian 20-byte prefix: a 16-byte server message id, a version byte, a connect-type byte and
 * two spare bytes. The fields are package-private, so only classes in this package, such as
 * LoginData, can set them.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class HeadDataController extends Struct{
    Unsigned8[] uuid = array(new Unsigned8[16]);//服务器端消息头编号16字节。
    Unsigned8 ver = new Unsigned8(8);
    Unsigned8 connectTypeU8 = new Unsigned8(8);
    Unsigned8[] defName1 = array(new Unsigned8[2]);

    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }
}
