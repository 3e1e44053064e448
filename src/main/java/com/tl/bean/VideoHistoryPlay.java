/*
 * Describes an 80-byte packed, big-endian record as Javolution struct fields: 1+1+2+4+4 bytes of
 * leading values, then a 61-byte array (0x3d), a 4-byte value and a 3-byte tail.
 */
package com.tl.bean;

import java.nio.ByteOrder;

import javolution.io.Struct;

public class VideoHistoryPlay extends Struct {
	@Override
	public boolean isPacked() {
		return true;
	}

	public Unsigned8 commod = new Unsigned8(0x08);
	public Unsigned8 videoConntent = new Unsigned8(0x08);
	public Unsigned16 type = new Unsigned16(0x10);
	public Unsigned32 startTime = new Unsigned32(0x20);
	public Unsigned32 stopTime = new Unsigned32(0x20);
	public Unsigned8[] sdef2 = array(new Unsigned8[0x3d]);
	public Unsigned32 sdef3 = new Unsigned32(0x20);
	public Unsigned8[] sdef4 = array(new Unsigned8[0x03]);

	public ByteOrder byteOrder() {
		return ByteOrder.BIG_ENDIAN;
	}

}
