/*
 * Heartbeat frame: a HeadData with length 76, type 0, event 40012, serial 200 and version 256. The
 * 76 equals HeadData's own size, 12 + 64.
 */
package com.tl.bean;

import com.tl.util.Utils;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

public class PulseData implements IPulseSendable {
    @Override
    public byte[] parse() {
        return Utils.conver(new HeadData(76,0,40012
                ,200,256).getByteBuffer());
    }


}
