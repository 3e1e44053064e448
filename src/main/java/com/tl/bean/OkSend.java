/*
 * Sendable that stores a name and password and builds a new LoginData frame from them on every
 * parse call.
 */
package com.tl.bean;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

public class OkSend implements ISendable {

    private String name;
    private String passWord;

    public OkSend(String name, String passWord) {
        this.name=name;
        this.passWord=passWord;
    }


    @Override
    public byte[] parse() {
        return new LoginData(name,passWord).getLogin();
    }
}
