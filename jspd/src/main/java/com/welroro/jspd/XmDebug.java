/*
 * Reads single bits of XmProperties.DEBUG as switches: 0x01 DEBUG, 0x02 TRACE, 0x04 TCP, 0x08 UDP,
 * 0x10 GC, 0x20 CLASS, 0x40 RESPONSE, 0x80 HTML and 0x100 RMI. HTML and RMI also count their calls
 * and stop returning true after 100, which caps the output they guard.
 */
package com.welroro.jspd;

import com.welroro.jspd.config.XmProperties;

public class XmDebug {
    public static int HTML_COUNT = 0;
    public static int RMI_COUNT = 0;

    public static boolean DEBUG() {
        return (XmProperties.DEBUG & 0x01) > 0;
    }

    public static boolean TRACE() {
        return (XmProperties.DEBUG & 0x02) > 0;
    }

    public static boolean TCP() {
        return (XmProperties.DEBUG & 0x04) > 0;
    }

    public static boolean UDP() {
        return (XmProperties.DEBUG & 0x08) > 0;
    }

    public static boolean GC() {
        return (XmProperties.DEBUG & 0x10) > 0;
    }

    public static boolean CLASS() {
        return (XmProperties.DEBUG & 0x20) > 0;
    }

    public static boolean RESPONSE() {
        return (XmProperties.DEBUG & 0x40) > 0;
    }

    public static boolean HTML() {
        HTML_COUNT++;
        // The counter grows even while the bit is off. With DEBUG = 0x81, HTML() is true for calls
        // 1 to 100 and false from call 101 on.
        return ((XmProperties.DEBUG & 0x80) > 0) && (HTML_COUNT <= 100) ? true : false;
    }

    public static boolean RMI() {
        RMI_COUNT++;
        return ((XmProperties.DEBUG & 0x100) > 0) && (RMI_COUNT <= 100) ? true : false;

    }
}
