// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.core.exceptions;

/** A frame that breaks the reader protocol (bad header or body length). */
public class ReadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReadException(String message) {
        super(message);
    }
}
