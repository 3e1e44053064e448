// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.core.iocore.interfaces;

/** Something to send: parse() gives the bytes written to the socket. */
public interface ISendable {
    byte[] parse();
}
