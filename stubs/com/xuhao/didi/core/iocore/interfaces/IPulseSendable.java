// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.core.iocore.interfaces;

/** The heartbeat packet the PulseManager sends. */
public interface IPulseSendable extends ISendable {
}
