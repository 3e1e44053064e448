/*
 * Describes an 80-byte packed, big-endian Javolution struct: three one-byte fields, a 70-byte
 * array, a 4-byte value and a 3-byte tail (3+70+4+3).
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class VideoPlay extends Struct {
	@Override
	public boolean isPacked() {
		return true;
	}

	public Unsigned8 type = new Unsigned8(0x08);
	public Unsigned8 videoConntent = new Unsigned8(0x08);
	public Unsigned8 videoType = new Unsigned8(0x08);
	public Unsigned8[] sdef2 = array(new Unsigned8[70]);
	public Unsigned32 sdef3 = new Unsigned32(0x20);
	public Unsigned8[] sdef4 = array(new Unsigned8[0x03]);

	public ByteOrder byteOrder() {
		return ByteOrder.BIG_ENDIAN;
	}

}
