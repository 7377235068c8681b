/*
 * Routes transaction naming, client address, login name and header handling through the optional
 * extension held in XTXN, falling back to the base XmTransaction logic or to the raw request
 * values. Each method catches every Throwable the extension or the fallback throws, so a faulty
 * extension can only cause a fallback value, never an error in the traced request. XTXN is set
 * from outside. Reads of it copy the reference into a local first, so a concurrent reassignment
 * cannot change the handler mid-call.
 */
package com.welroro.jspd.config;

import com.welroro.IXTxn;
import com.welroro.jspd.agent.XmThread;
import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpSession;

/**
 * Summary : delegates transaction naming to the optional IXTxn extension
 *
 */

public class XmXTransaction extends XmTransaction {

    /**
     * Extension handler; null means every method uses its built-in fallback.
     */
    public static IXTxn XTXN    = null;


    public static String getName(Object wapp, XmHttpRequest req) {
        String txnName = null;
        try {
            // The extension is used only when TRX_NAME_TYPE is 0; any other setting forces the
            // base naming even if an extension is installed.
            IXTxn txn = XmProperties.TRX_NAME_TYPE==0  ? XTXN : null;
            if (txn != null) {
                txnName = txn.getName(wapp, req);
            }
            else {
                txnName = XmTransaction.getName(req);
            }
        }
        catch(Throwable t){
        }
        // Both a null name and an exception end up here, so the request URI is the last resort.
        return txnName==null ? req.getRequestURI() : txnName;
    }


    public static String getName(int index, Object arg[]){
        String txnName = null;
        try {
            IXTxn txn = XTXN;
            if (txn != null)
                txnName = txn.getName(XmTransaction.getName(index), arg);
        }
        catch (Throwable t){
        }
        return txnName==null ? XmTransaction.getName(index) : txnName;
    }



    public static String getName(XmHttpRequest req, Object ss) {
        String txnName = null;
        try {
            IXTxn txn = XmProperties.TRX_NAME_TYPE==0  ? XTXN : null;
            if (txn != null) {
                txnName = txn.getName(req, ss);
            }
            else {
                // Unlike the other request overload, the fallback here is the plain URI rather
                // than XmTransaction naming.
                txnName = req.getRequestURI();
            }
        }
        catch (Throwable t) {
        }
        return txnName==null ? req.getRequestURI() : txnName;
    }


    public static String getIpAddr(String addr, Object req){
        String ipAddr= null;
        try {
            IXTxn txn = XTXN;
            // With no extension the given address is returned as is; the extension may also return
            // null to keep it.
            if (txn == null)
                return addr;
            ipAddr = txn.getIpAddr(addr, req);
            return ipAddr==null ? addr : ipAddr;
        }
        catch (Throwable t){
        }
        return ipAddr==null ? addr : ipAddr;
    }


    public static String getLoginName(XmHttpRequest req, XmHttpSession currSession) {
        String loginName = null;
        try {
            // Login lookup is controlled by its own switch, TRX_LOGIN_TYPE, independent of the
            // naming switch.
            IXTxn txn = XmProperties.TRX_LOGIN_TYPE==0 ? XTXN : null;
            if (txn != null) {
                loginName = txn.getLoginName(req, currSession);
            }
            else {
                loginName= XmTransaction.getLoginName(req, currSession);
            }
        }
        catch (Throwable t){
        }
        // Callers never get null: a missing or failed lookup yields an empty string.
        return loginName==null ? "" : loginName;
    }


    public static void xHeaderInfo(XmThread txn, XmHttpRequest req){
        try {
            IXTxn txnHandler = XTXN;
            if (txnHandler != null )  {
		    txnHandler.xHeaderInfo(txn, req);
            }
        }
        catch (Throwable t){

        }
    }
}
