/*
 * Formats an IPv4 address packed into the low 32 bits of a long as dotted text.
 */
package com.tl.util;

public class IPUtil {

    /**
     * The high byte comes first: 3232235777 gives "192.168.1.1".
     */
    public static String longToIP(long longIp) {
        return ((longIp >>> 24) & 0xFF) + "."
                + ((longIp >>> 16) & 0xFF) + "."
                + ((longIp >>> 8) & 0xFF) + "."
                + (longIp & 0xFF);
    }
}
