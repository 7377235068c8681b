/*
 * Holds one transaction's thread id, start time and elapsed time. It also decides, from a shared
 * rule list, whether a finished transaction should be traced. The static rules come from
 * CURR_TRACE_TXN and are reloaded by loadProperty. enterTxn must run before leaveTxn, because
 * leaveTxn measures from the start time that enterTxn stores.
 */
package com.welroro.jspd.state;

import com.welroro.jspd.XmUtil;
import com.welroro.jspd.agent.XmThread;
import com.welroro.jspd.config.XmProperties;
import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpResponse;

/**
 * Summary : per-transaction start time and elapsed time
 *
 */

public class XmTxnState  {

    public long _tid;
    public long _stime;
    public int _elpaseTime;

    /**
     * Parallel arrays: entry i pairs a name prefix, or "*", with a minimum elapsed time.
     */
    private static String _traceName[];
    private static int    _traceTime[];


    static {
        loadProperty();
    }


    /**
     * Both arrays are replaced under the same lock that isCurrTraceTxn uses, so a check never sees
     * a name list paired with the time list from a different load.
     */
    public static synchronized void loadProperty() {
        _traceName = XmUtil.strArrValue(XmProperties.CURR_TRACE_TXN, 0);
        _traceTime = XmUtil.timeArrValue(XmProperties.CURR_TRACE_TXN, 1);
    }




    public static synchronized boolean isCurrTraceTxn(boolean err, String name, int elpase) {
        // Errors are always traced, whatever the rules say.
        if (err) {
            return true;
        }
        // A rule matches when the elapsed time reaches its threshold and the name is "*" or a
        // prefix of the transaction name. For example, with the rule ("/api", 500), "/api/x"
        // taking 700 matches, and the same name taking 300 does not.
        for (int i=0; i<_traceName.length; i++) {
            if (elpase >= _traceTime[i]) {
                if ("*".equals(_traceName[i])) {
                    return true;
                }
                else if (name.startsWith(_traceName[i])) {
                   return true;
                }
            }
        }
        return false;
    }



    public void enterTxn(XmThread xthr, XmHttpRequest req) {
        _tid = xthr._tid;
        _stime = System.currentTimeMillis();
    }


    public void leaveTxn(XmHttpRequest req, XmHttpResponse res, Object err) {
        // The elapsed time is taken from the start time stored by enterTxn and truncated to int
        // milliseconds.
        _elpaseTime = (int)(System.currentTimeMillis()-_stime);
    }
}
