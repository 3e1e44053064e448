// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/**
 * Framing: for each frame the reader takes getHeaderLength() bytes (asked again for every frame),
 * then getBodyLength(header, readByteOrder) bytes of body.
 */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
