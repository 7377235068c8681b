/*
 * Tracks open file and socket streams with two counters and registers each traced open or close as
 * a method index. Callers check isFileMtd or isSocketMtd against the RT_FILE and RT_SOCKET flags
 * first. The single-argument setFile and setSocket then adjust the counters. The two-argument
 * forms register the event by name and path or address.
 */
package com.welroro.jspd.state;

import com.welroro.jspd.XmConst;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.RegistryMtd;
import com.welroro.jspd.config.XmProperties;

/**
 * Summary : Tracing File/Socket(Os=OutputStream, Is=InputStream) 
 *
 */
public class XmStreamState {

    /**
     * Incremented on each open and decremented on each close, so an unmatched close can drive it
     * below zero.
     */
    private static volatile int _filecount = 0;
    private static volatile int _socketcount = 0;


    public static synchronized int getFileCount() {
        return _filecount;
    }


    // mtdType: 3 = IS open, 4 = IS close, 5 = OS open, 6 = OS close
    public static synchronized void setFile(byte mtdType) {
        // Any type code other than the four open and close codes leaves the count unchanged.
        switch(mtdType) {
            case XmConst.IS_O:
            case XmConst.OS_O:
                _filecount++;
                break;
            case XmConst.IS_C:
            case XmConst.OS_C:
                _filecount--;
                break;
        }
    }


    public static boolean isFileMtd(byte mtdType){
        switch(mtdType) {
        case XmConst.IS_O:
        case XmConst.OS_O:
            // Bit 2 of RT_FILE enables open tracing and bit 1 enables close tracing. For example,
            // RT_FILE=3 traces both, and RT_FILE=2 traces opens only.
            return (XmProperties.RT_FILE & 2) > 0;
        case XmConst.IS_C:
        case XmConst.OS_C:
            return (XmProperties.RT_FILE & 1) > 0;
        }
        return false;

    }


    public static int setFile(byte mtdType, String path){
        int mtdIdx = 0;
        switch(mtdType) {
        case XmConst.IS_O:
            // The event name plus path is registered in RegistryMtd with the limit argument 32768.
            // Unknown type codes return index 0.
            mtdIdx = RegistryMtd.getIndex("FILE_IS_OPEN", path, 32768);
            break;
        case XmConst.IS_C:
            mtdIdx = RegistryMtd.getIndex("FILE_IS_CLOSE", path, 32768);
            break;
        case XmConst.OS_O:
            mtdIdx = RegistryMtd.getIndex("FILE_OS_OPEN", path, 32768);
            break;
        case XmConst.OS_C:
            mtdIdx = RegistryMtd.getIndex("FILE_OS_CLOSE", path, 32768);
            break;
        }
        return mtdIdx;
    }




    public static synchronized int getSocketCount() {
        return _socketcount;
    }


    public static synchronized void setSocket(byte mtdType) {
        switch(mtdType) {
            case XmConst.IS_O:
            case XmConst.OS_O:
                _socketcount++;
                break;
            case XmConst.IS_C:
            case XmConst.OS_C:
                _socketcount--;
                break;
        }
    }



    public static boolean isSocketMtd(byte mtdType){
        switch(mtdType) {
        case XmConst.IS_O:
        case XmConst.OS_O:
                // Uses the same bit layout as RT_FILE: 2 enables opens and 1 enables closes.
                return (XmProperties.RT_SOCKET & 2) > 0;
        case XmConst.IS_C:
        case XmConst.OS_C:
                return (XmProperties.RT_SOCKET & 1) > 0;
        }
        return false;

    }


    public static int setSocket(byte mtdType, XmXInfo xInfo){
        int mtdIdx = 0;
        switch(mtdType) {
        case XmConst.IS_O:
            // Socket events pass 65536 rather than the 32768 used for files, with "ip:port" as the
            // detail.
            mtdIdx = RegistryMtd.getIndex("SOCKET_IS_OPEN", getAddr(xInfo), 65536);
            break;
        case XmConst.IS_C:
            mtdIdx = RegistryMtd.getIndex("SOCKET_IS_CLOSE", getAddr(xInfo), 65536);
            break;
        case XmConst.OS_O:
            mtdIdx = RegistryMtd.getIndex("SOCKET_OS_OPEN", getAddr(xInfo), 65536);
            break;
        case XmConst.OS_C:
            mtdIdx = RegistryMtd.getIndex("SOCKET_OS_CLOSE", getAddr(xInfo), 65536);
            break;
        }
        return mtdIdx;
    }


    private static String getAddr(XmXInfo xInfo){
        // xInfo.s selects which field pair holds the address, l1/l2 or i1/i2. An address value of
        // 0 produces an empty string instead of "ip:port".
        if (xInfo.s) {
            return xInfo.l1 ==0 ? "" : XmUtil.intToIP(xInfo.l1)+":"+xInfo.l2;
        }
        return xInfo.i1 ==0 ? "" : XmUtil.intToIP(xInfo.i1)+":"+xInfo.i2;
    }

}
