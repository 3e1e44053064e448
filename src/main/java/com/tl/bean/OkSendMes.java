/*
 * Sendable that returns the very array it was given from parse. The constructor logs that array in
 * hex.
 */
package com.tl.bean;

import com.apkfuns.logutils.LogUtils;
import com.tl.util.Utils;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

public class OkSendMes implements ISendable {

    private byte[] mes;

    public OkSendMes(byte[] mes) {
        this.mes = mes;
        LogUtils.e(mes+"send 16="+ Utils.bytesToHexFun3(mes));
    }


    @Override
    public byte[] parse() {
        return mes;
    }
}
