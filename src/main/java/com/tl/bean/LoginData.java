/*
 * Builds the 218-byte login frame in the constructor, and getLogin returns that same array. A
 * LoginHeadData is filled with a fixed 16-value id and the login event fields, and its bytes go to
 * the start of buf. A client tag, the GBK-encoded user name and the password are then copied to
 * fixed offsets.
 */
package com.tl.bean;

import com.tl.util.Const;
import com.tl.util.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LoginData extends LoginHeadData {
    /**
     * Fixed frame size; any range not written below stays zero.
     */
    private byte[] buf = new byte[218];

    public LoginData(String name, String passWord) {
        LoginHeadData sendLogin = new LoginHeadData();
        int[] gc_protocolGUID = new int[]{'a', 'x', 0xda, 0xb5, 0xd3, 0x8e, 'C', 0xdb, 0x9e, 0xd7, 0xf2, ' ', 'x', '6', 0x18, 'y'};
        int i = 0;
        for (int tm_val : gc_protocolGUID) {
            sendLogin.uuid[i].set((short) tm_val);
            i++;
        }
        sendLogin.ver.set((short) 1);
        sendLogin.connectTypeU8.set((short) 1);
        sendLogin.dataLength.set(6 + 192);
        sendLogin.msgType.set(0);
        sendLogin.event.set(40002);
        sendLogin.number.set(Const.LOGIN);
        sendLogin.version.set(256);

        // The header struct spans 96 bytes (20-byte prefix, 12-byte header, 64 reserved), so it
        // ends exactly where the tag is placed at 32 + 64.
        byte[] temp = Utils.conver(sendLogin.getByteBuffer());
        System.arraycopy(temp, 0, buf, 0, temp.length);

        Charset charSet = Charset.defaultCharset();
        System.out.println("系统默认字符编码：" + charSet);
        temp = "TLClient".getBytes();
        System.arraycopy(temp, 0, buf, 32 + 64, temp.length);

        try {
            temp = name.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Keeps at most the first 16 name bytes, so a 20-byte name fills only 128 to 143.
        System.arraycopy(temp, 0, buf, 128, Math.min(temp.length, 16));

        // The password uses the platform default charset, not GBK, and begins at 144, directly
        // after the name field.
        temp = passWord.getBytes();
        System.arraycopy(temp, 0, buf, 128 + 16, temp.length);
        temp = new byte[64];
        // The 64 zero bytes cover 154 to 217 and end exactly at buf's length of 218, which leaves
        // 10 bytes, 144 to 153, for the password.
        System.arraycopy(temp, 0, buf, 128 + 16 + 10, temp.length);

    }


    public byte[] getLogin() {
        return buf;
    }

}
