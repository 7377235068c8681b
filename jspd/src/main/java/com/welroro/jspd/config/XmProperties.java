/*
 * Loads the agent's settings into public static fields, mostly through XmConfig, and mirrors the
 * ones that request handling reads into XmCommon. The static initializer runs loadProperty once;
 * later calls reload every setting except the registry and buffer sizes, which only the first
 * successful load sets. getProperty prints the current settings back in name=value form, showing
 * values that equal their defaults as blank. The is... methods match request paths and exception
 * class names against the lists loaded here.
 */
package com.welroro.jspd.config;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmConfig;
import com.welroro.jspd.XmPrintStream;

/**
 * read configuration
 */
public class XmProperties {
    /**
     * Stays true until a load has run all the way through. It lets the registry and buffer sizes
     * be read only once. A load that fails before the end leaves it true, so the next call reads
     * those sizes again.
     */
    private static boolean _update = true;
/*====================================================================== TRX ==*/
    /* transaction name */
    public static int    TRX_NAME_TYPE      ;
    /**
     * Each private ..._PROP string keeps the raw configured text, which getProperty prints. Its
     * public partner holds the parsed array.
     */
    private static String TRX_NAME_KEY_PROP   ;
    public static String[] TRX_NAME_KEY      ;
    /* transaction login name */
    public static int    TRX_LOGIN_TYPE     ;
    public static String TRX_LOGIN_KEY      ;
    /* transaction ip name */
    public static String TRX_IP_KEY         ;
    /* transaction error  */
    public static int    TRX_ERR_TYPE       ;
    /* address for gathering trace */
    public static String WR_ADDR            ;
    public static String TXN_ADDR           ;
    public static String UTS_ADDR           ;
    /* active transaction sleep sec */
    public static int    APP_SLEEP          ;
    /**
     * The ..._PROP ints keep the configured seconds for getProperty. APP_SLEEP and ACTIVE_PERIOD
     * hold the same values in milliseconds.
     */
    private static int    APP_SLEEP_PROP     ;
    private static int    ACTIVE_PERIOD_PROP ;
    public static int    ACTIVE_PERIOD      ;
    public static int    ACTIVE_TOP_COUNT   ;
    public static int    ACTIVE_ELAPSE_TIME ;
    public static String CURR_TRACE_TXN     ;
    public static int    CURR_TRACE_LEVEL   ;
    /* trace jdbc */
    public static boolean TRACE_JDBC        = true;
    /* debug */
    public static boolean METHOD_DEBUG      ;
/*========================================================================== X ==*/
    private static String EXCLUDE_SERVICE_PROP    ;
    public static String[] EXCLUDE_SERVICE         ;
    private static String INCLUDE_EXCEPTION_PROP  ;
    public static String[] INCLUDE_EXCEPTION       ;
    private static String EXCLUDE_EXCEPTION_PROP  ;
    public static String[] EXCLUDE_EXCEPTION       ;
    private static String PRIORITY_LEVEL_PROP     ;
    public static int[]  PRIORITY_LEVEL          ;
    public static String REDIRECT_URL       ;
    public static boolean RESP_HTML_TID     ;
    public static boolean RESP_HTML_SCRIPT  ;
    public static int    RESP_HTML_ELAPSE_TIME  ;
    public static boolean RT_RMI            ;
    public static String RT_RMI_VENDOR     ;
    public static int    RT_RMI_TYPE        ;
    public static int    RT_RMI_ELAPSE_TIME ;
    public static String RT_FILE_PROP       ;
    public static int    RT_FILE            ;
    public static String RT_SOCKET_PROP       ;
    public static int    RT_SOCKET          ;
    public static boolean MTD_PARAM_TRACE   ;
    public static boolean COMPRESS_SQL      ;
    public static int    LIMIT_SQL          ;
    public static int    BIND_SIZE          ;
    public static int    BIND_ELAPSE_TIME   ;
    public static boolean TXN_CPU_TIME      ;
    public static int    THROW_TXN_FETCH_COUNT ;
    public static int    THROW_SQL_FETCH_COUNT ;
    private static String THROW_EXCLUDE_SERVICE_PROP;
    public static String[] THROW_EXCLUDE_SERVICE;
    public static String LOG_ALERT          ;
    public static int    TXN_REGISTRY_SIZE  ;
    public static int    MTD_REGISTRY_SIZE  ;// included package class method size
    /* GXM */
    public static int    MTD_STACK_SIZE=256 ;
    public static int    MTD_BUFFER_COUNT   ;
    public static int    MTD_BUFFER_SIZE    ;
    private static int    MTD_MAX_SIZE_PROP  ;
    public static int    MTD_MAX_SIZE       ;
    /* debug audit */
    public static boolean AUDIT             ;
    /* debug */
    public static String DEBUG_PROP         ;
    public static int    DEBUG              ;

    static {
        // Loading the class reads the configuration once, so the public fields are filled before
        // other code reads them.
        loadProperty();
    }
    
    /**
     * Any Throwable stops the remaining assignments and is only printed. Fields after the failing
     * step keep their previous values, or Java defaults on the first load.
     */
    public static void loadProperty() {
        try {
/*====================================================================== TRX ==*/
            /* transaction name */
            TRX_NAME_TYPE      = XmConfig.intValue            ("TRX_NAME_TYPE"       , 0)            ;
            TRX_NAME_KEY_PROP  = XmConfig.getProperty                    ("TRX_NAME_KEY"        )            ;
            TRX_NAME_KEY       = XmConfig.strArrValue            (TRX_NAME_KEY_PROP )            ;
	        // XmTransaction reads the type and keys from XmCommon, so these copies must be
	        // refreshed on every reload.
	        XmCommon.TRX_NAME_TYPE = TRX_NAME_TYPE;
            XmCommon.TRX_NAME_KEY = TRX_NAME_KEY;
            /* transaction login name */
            TRX_LOGIN_TYPE     = XmConfig.intValue            ("TRX_LOGIN_TYPE"      , 0)            ;
            TRX_LOGIN_KEY      = XmConfig.getProperty                    ("TRX_LOGIN_KEY"       )            ;
	        XmCommon.TRX_LOGIN_TYPE = TRX_LOGIN_TYPE;
            XmCommon.TRX_LOGIN_KEY  = TRX_LOGIN_KEY;
            /* transaction ip name */
            TRX_IP_KEY         = XmConfig.getProperty                    ("TRX_IP_KEY"          )            ;
            /* transaction error  */
            TRX_ERR_TYPE       = XmConfig.intValue            ("TRX_ERR_TYPE"        , 0)            ;
            /* address for gathering trace */
            String addr = System.getProperty("jspd.gather", "");
            // WR_ADDR is read only when the system property jspd.gather is unset or empty.
            // Otherwise it keeps its earlier value, which is null on the first load.
            if ("".equals(addr)) {
                WR_ADDR    = XmConfig.getProperty                 ("WR_ADDR"             , "127.0.0.1:8080");
            }
            TXN_ADDR    = XmConfig.getProperty                 ("TXN_ADDR"            , ""    )        ;
            UTS_ADDR    = XmConfig.getProperty                 ("UTS_ADDR"            , ""    )        ;
            /* active transaction sleep sec */
            APP_SLEEP_PROP     = XmConfig.intValue            ("APP_SLEEP"           , 0)            ;
            // Seconds to milliseconds, for example 5 becomes 5000.
            APP_SLEEP          = APP_SLEEP_PROP * 1000                                        ;
            // At least 1 second: a configured 0 or -2 becomes 1, giving ACTIVE_PERIOD = 1000 ms.
            ACTIVE_PERIOD_PROP = Math.max(1, XmConfig.intValue("ACTIVE_PERIOD"      , 3))            ;
            ACTIVE_PERIOD      = ACTIVE_PERIOD_PROP * 1000                                    ;
            // The default works out to 32767 * 2 + 1 = 65535, which getProperty describes as
            // "all".
            ACTIVE_TOP_COUNT   = XmConfig.intValue            ("ACTIVE_TOP_COUNT"    , Short.MAX_VALUE * 2 + 1);
            ACTIVE_ELAPSE_TIME = XmConfig.intValue            ("ACTIVE_ELAPSE_TIME"    , 0)            ;
            CURR_TRACE_TXN     = XmConfig.getProperty         ("CURR_TRACE_TXN"        )            ;
            // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
            CURR_TRACE_LEVEL   = Math.max(0,Math.min(100,
                                      XmConfig.intValue       ("CURR_TRACE_LEVEL"      ,100)));
            /* trace jdbc */
            String jdbcStr = XmConfig.getProperty             ("TRACE_JDBC"            );
            // Only the exact lowercase text "false" turns JDBC tracing off. A missing key (null)
            // or "FALSE" leaves it on.
            if("false".equals(jdbcStr))
                TRACE_JDBC = false;
            else
                TRACE_JDBC = true;
            /* debug */
            METHOD_DEBUG   = XmConfig.boolValue               ("METHOD_DEBUG"        );
	    org.alravio.weave.TrxCode.setLevel();
/*========================================================================== X ==*/
            EXCLUDE_SERVICE_PROP    = XmConfig.getProperty                    ("EXCLUDE_SERVICE"     )            ;
            EXCLUDE_SERVICE         = XmConfig.strArrValue            (EXCLUDE_SERVICE_PROP)          ;
            // The entries are uppercased here because isExcludeService uppercases its argument
            // before comparing, which makes the match case-insensitive.
            for (int i=0; i < EXCLUDE_SERVICE.length; i++) {
        	    EXCLUDE_SERVICE[i]  = EXCLUDE_SERVICE[i].toUpperCase()  ;
            }
            INCLUDE_EXCEPTION_PROP  = XmConfig.getProperty                    ("INCLUDE_EXCEPTION"   )            ;
            INCLUDE_EXCEPTION       = XmConfig.strArrValue            (INCLUDE_EXCEPTION_PROP)        ;
            EXCLUDE_EXCEPTION_PROP  = XmConfig.getProperty                    ("EXCLUDE_EXCEPTION"   )            ;
            EXCLUDE_EXCEPTION       = XmConfig.strArrValue            (EXCLUDE_EXCEPTION_PROP)        ;
            PRIORITY_LEVEL_PROP     = XmConfig.getProperty            ("PRIORITY_LEVEL"      )            ;
            PRIORITY_LEVEL          = XmConfig.intArrValue            (PRIORITY_LEVEL_PROP)           ;
            REDIRECT_URL       = XmConfig.getProperty                 ("REDIRECT_URL"             )            ;
            RESP_HTML_TID      = XmConfig.boolValue                   ("RESP_HTML_TID"            )            ;
            RESP_HTML_SCRIPT   = XmConfig.boolValue                   ("RESP_HTML_SCRIPT"         )            ;
            RESP_HTML_ELAPSE_TIME =
                                  XmConfig.intValue                   ("RESP_HTML_ELAPSE_TIME"    , 50)          ;
            // Set true on every load, whatever the configuration says.
            XmCommon.RT_ENABLE  = true;
            RT_RMI             = XmConfig.boolValue                   ("RT_RMI"                  )            ;
            XmCommon.RT_RMI     = RT_RMI;
            RT_RMI_VENDOR         = XmConfig.getProperty                   ("RT_RMI_VENDOR"          , "ext")           ;
            RT_RMI_TYPE        = XmConfig.intValue                    ("RT_RMI_TYPE"              , 3)            ;
            RT_RMI_ELAPSE_TIME = XmConfig.intValue                    ("RT_RMI_ELAPSE_TIME"       , 0)            ;
            RT_FILE_PROP         = XmConfig.getProperty                   ("RT_FILE"                , "0x10")            ;
            // The text after the first two characters is parsed as base 2, not hex: "0x10" gives
            // "10", which is 2. A value shorter than two characters, or with digits other than 0
            // and 1, gives the default 2.
            RT_FILE              = XmConfig.binValue(RT_FILE_PROP, 2)                  ;
            RT_SOCKET_PROP       = XmConfig.getProperty                   ("RT_SOCKET"              , "0x10")            ;
            // Parsed the same way as RT_FILE.
            RT_SOCKET            = XmConfig.binValue(RT_SOCKET_PROP, 2)                  ;
            // Incremented once for each load that reaches this point.
            XmCommon.P00 ++;
            MTD_PARAM_TRACE    = XmConfig.boolValue                   ("MTD_PARAM_TRACE"          )            ;
            COMPRESS_SQL       = XmConfig.boolValue                   ("COMPRESS_SQL"             )            ;
            LIMIT_SQL          = XmConfig.intValue                    ("LIMIT_SQL"                , 20)            ;
            // Capped at 8192, so 10000 becomes 8192. There is no lower bound.
            BIND_SIZE          = Math.min(XmConfig.intValue           ("BIND_SIZE"                , 2048), 8192);
            BIND_ELAPSE_TIME   = XmConfig.intValue                    ("BIND_ELAPSE_TIME"         , 50)           ;
            TXN_CPU_TIME       = XmConfig.boolValue                   ("TXN_CPU_TIME"             )            ;
            THROW_TXN_FETCH_COUNT =
                                  XmConfig.intValue                   ("THROW_TXN_FETCH_COUNT"    ,  0)          ;
            THROW_SQL_FETCH_COUNT =
                                  XmConfig.intValue                   ("THROW_SQL_FETCH_COUNT"    ,  0)          ;
            THROW_EXCLUDE_SERVICE_PROP =
                                  XmConfig.getProperty                ("THROW_EXCLUDE_SERVICE")                  ;
            THROW_EXCLUDE_SERVICE = 
                                  XmConfig.strArrValue                (THROW_EXCLUDE_SERVICE_PROP)    ;
            LOG_ALERT = XmConfig.getProperty                      ("LOG_ALERT")                     ;
            /* GXM */
            if (_update) {
                // These sizes are read only while _update is true, so a reload never changes them
                // after the first complete load.
                TXN_REGISTRY_SIZE   =XmConfig.intValue                ("TXN_REGISTRY_SIZE"    , 10000) * 1;
                MTD_REGISTRY_SIZE   =XmConfig.intValue                ("MTD_REGISTRY_SIZE"    , 200000)* 1;
                MTD_BUFFER_COUNT    =XmConfig.intValue                ("MTD_BUFFER_COUNT"     , 200)          ;
                MTD_BUFFER_SIZE     =XmConfig.intValue                ("MTD_BUFFER_SIZE"      , 2500)         ;
                MTD_MAX_SIZE_PROP   =Math.max(1,
                                      XmConfig.intValue               ("MTD_MAX_SIZE"     , 60))          ;
                // KB to bytes: the default 60 gives 61440, and the Math.max makes 1024 the
                // smallest value.
                MTD_MAX_SIZE        =MTD_MAX_SIZE_PROP * 1024       ;
            }
            // debug audit
            AUDIT               = XmConfig.boolValue                  ("AUDIT"                      )    ;
            // debug
            DEBUG_PROP        = XmConfig.getProperty                  ("DEBUG", "0x000000000" )   ;
            // If the text cannot be parsed, DEBUG falls back to 0.
            DEBUG              = XmConfig.binValue(DEBUG_PROP, 0); // binary term

            // Reached only when every step above succeeded, which locks the registry and buffer
            // sizes for later reloads.
            _update = false;
            // The debug counters restart from zero on each successful load.
            com.welroro.jspd.XmDebug.HTML_COUNT  = 0;
            com.welroro.jspd.XmDebug.RMI_COUNT = 0;
/*------------------------------------------------------------------------------------------*/
            System.out.println("loaded XmProperties");
/*------------------------------------------------------------------------------------------*/
        } catch(Throwable t) {
            System.out.println("error!!");
            t.printStackTrace();
        }// try

    } // loadProperty()

    /**
     * Returns "" when the value equals its default, so getProperty shows defaults as an empty
     * assignment. Otherwise it returns "true" or "false".
     */
    private static String defValue(boolean v, boolean def) {
        if (v == def) return "";
        else if (v) return "true";
        else    return "false";
    }
    /**
     * Returns "" at the default, else the decimal text, for example defValue(20, 20) gives "" and
     * defValue(30, 20) gives "30".
     */
    private static String defValue(int v, int def) {
        if (v == def) return "";
        else return Integer.toString(v);
    }
    /**
     * Turns an unset (null) property into "" so that "null" is never printed.
     */
    private static String defValue(String v) {
        if (v == null) return "";
        else    return v;
    }
    /**
     * Compares with ==, which tests object identity. Text equal to def but held in a different
     * String object is printed in full.
     */
    private static String defValue(String v, String def) {
        if (v == def) return "";
        else return v;
    }
    /**
     * Writes three lines: the "# ..." description, name=value, then a blank separator.
     */
    private static void printProp(XmPrintStream pst, final String name, final String value, final String desc) {
    	pst.println(desc);
        pst.print(name);
        pst.print("=");
        pst.println(value);
        pst.println();
    }
    /**
     * Builds the current settings as property-file text from the fields as they stand now. List
     * settings print their raw _PROP text rather than the parsed arrays. DEBUG_PROP is printed but
     * the GXM sizes are not.
     */
    public static String getProperty() {
        XmPrintStream pst = null;
        try {
            pst = new XmPrintStream();
            printProp(pst, "TRX_NAME_TYPE"      , defValue(TRX_NAME_TYPE, 0), "# txn name 0:default, 1:parameter, 2:param_nouri, 3:attribute");
            printProp(pst, "TRX_NAME_KEY"       , defValue(TRX_NAME_KEY_PROP), "# txn key");
            printProp(pst, "TRX_LOGIN_TYPE"     , defValue(TRX_LOGIN_TYPE, 0), "# txn login name 0:default, 1:attribute, 2:cookie");
            printProp(pst, "TRX_LOGIN_KEY"      , defValue(TRX_LOGIN_KEY), "# txn login key");
            printProp(pst, "TRX_IP_KEY"         , defValue(TRX_IP_KEY), "# txn ip key");
            printProp(pst, "TRX_ERR_TYPE"       , defValue(TRX_ERR_TYPE, 0), "# txn error 0: default, 1: response(500)");
            printProp(pst, "APP_SLEEP"          , defValue(APP_SLEEP_PROP, 0), "# default 0sec");
            printProp(pst, "ACTIVE_PERIOD"      , defValue(ACTIVE_PERIOD_PROP, 3), "# default 3sec");
            printProp(pst, "ACTIVE_TOP_COUNT"   , defValue(ACTIVE_TOP_COUNT  , Short.MAX_VALUE * 2 + 1), "# default all");
            printProp(pst, "ACTIVE_ELAPSE_TIME" , defValue(ACTIVE_ELAPSE_TIME, 0), "# default 0ms");
            printProp(pst, "CURR_TRACE_TXN"     , defValue(CURR_TRACE_TXN    ), "# ${TXNNAME}:${TXNTIME(ms)},${TXNNAME}:${TXNTIME(ms)}");
            printProp(pst, "CURR_TRACE_LEVEL"   , defValue(CURR_TRACE_LEVEL  ,100), "# default 100, 0~100");
            printProp(pst, "TRACE_JDBC"          , defValue(TRACE_JDBC, true), "# default true");
            printProp(pst, "METHOD_DEBUG"       , defValue(METHOD_DEBUG, false), "# default false");
            printProp(pst, "EXCLUDE_SERVICE"    , defValue(EXCLUDE_SERVICE_PROP), "# eg) gif, js, css");
            printProp(pst, "INCLUDE_EXCEPTION"  , defValue(INCLUDE_EXCEPTION_PROP), "# eg) type.Exception");
            printProp(pst, "EXCLUDE_EXCEPTION"  , defValue(EXCLUDE_EXCEPTION_PROP), "# eg) type.Exception");
            printProp(pst, "PRIORITY_LEVEL"     , defValue(PRIORITY_LEVEL_PROP), "# eg) 10, 20, 30");
            printProp(pst, "REDIRECT_URL"       , defValue(REDIRECT_URL), "# error.jsp");
            printProp(pst, "RESP_HTML_TID"      , defValue(RESP_HTML_TID, false), "# default false");
            printProp(pst, "RESP_HTML_SCRIPT"   , defValue(RESP_HTML_SCRIPT, false), "# default false");
            printProp(pst, "RESP_HTML_ELAPSE_TIME", defValue(RESP_HTML_ELAPSE_TIME, 50), "# default 50ms");
            printProp(pst, "RT_RMI"             , defValue(RT_RMI, false), "# default false");
            printProp(pst, "RT_RMI_VENDOR"      , defValue(RT_RMI_VENDOR, "ext"), "# default ext");
            printProp(pst, "RT_RMI_TYPE"        , defValue(RT_RMI_TYPE, 3), "# default 3: normal, 1: pkey, 2: ckey, 3: pckey");
            printProp(pst, "RT_RMI_ELAPSE_TIME" , defValue(RT_RMI_ELAPSE_TIME, 0), "# default 0ms");
            printProp(pst, "RT_FILE"            , defValue(RT_FILE_PROP, "0x10"), "# default 0x10 eg) FILE_OPEN,FILE_CLOSE");
            printProp(pst, "RT_SOCKET"          , defValue(RT_SOCKET_PROP, "0x10"), "# default 0x10 eg) SOCKET_OPEN,SOCKET_CLOSE");
            printProp(pst, "MTD_PARAM_TRACE"    , defValue(MTD_PARAM_TRACE, false), "# default false");
            printProp(pst, "COMPRESS_SQL"       , defValue(COMPRESS_SQL, false), "# default false");
            printProp(pst, "LIMIT_SQL"          , defValue(LIMIT_SQL, 20), "# default 20");
            printProp(pst, "BIND_SIZE"          , defValue(BIND_SIZE, 2048), "# default 2048, max 8192");
            printProp(pst, "BIND_ELAPSE_TIME"   , defValue(BIND_ELAPSE_TIME, 50), "# default 50ms");
            printProp(pst, "TXN_CPU_TIME"       , defValue(TXN_CPU_TIME, false), "# default false");
            printProp(pst, "THROW_TXN_FETCH_COUNT", defValue(THROW_TXN_FETCH_COUNT,  0), "# throw txn fetch count");
            printProp(pst, "THROW_SQL_FETCH_COUNT", defValue(THROW_SQL_FETCH_COUNT,  0), "# throw sql fetch count");
            printProp(pst, "THROW_EXCLUDE_SERVICE", defValue(THROW_EXCLUDE_SERVICE_PROP), "# eg) gif, js, css");
            printProp(pst, "LOG_ALERT"          , defValue(LOG_ALERT), "# ${ALERT}:${RESTART}:${LEVEL},${ALERT}:${RESTART}:${LEVEL}");
            printProp(pst, "DEBUG"              , defValue(DEBUG_PROP, "0x000000000"), "# default 0x000000000 eg) RMI,HTML,RESPONSE,CLASS,GC,UDP,TCP,TRACE,DEBUG");
            return pst.toString();
        } finally {
            // The stream is closed after toString has already captured the text.
            pst.close();
        }
    } // getProperty()


/*-------------------------------- EXCLUDE_SERIVCE ---------------------------*/
    
    public static boolean isExcludeService(String s) {
        // An empty list excludes nothing. An entry starting with '/' matches as a path prefix,
        // anything else as a suffix. For example, "GIF" excludes "/img/a.gif" because both sides
        // are uppercase.
        if (EXCLUDE_SERVICE.length == 0) return false;
        s = s.toUpperCase();
        for (int i=0; i < EXCLUDE_SERVICE.length; i++) {
            if (EXCLUDE_SERVICE[i].charAt(0) == '/') {
                if (s.startsWith(EXCLUDE_SERVICE[i])) return true;
            } else {
                if (s.endsWith(EXCLUDE_SERVICE[i])) return true;
            }
        }
        return false;
    } // isExcludeService()
    public static boolean isIncludeException(Object err) {
        // A "*" entry matches every exception. Other entries must equal the exact class name, so
        // subclasses do not match.
        if (INCLUDE_EXCEPTION.length == 0) return false;
        String s = err.getClass().getName();
        for (int i=0; i < INCLUDE_EXCEPTION.length; i++) {
            if ("*".equals(INCLUDE_EXCEPTION[i])) return true;
            if (s.equals(INCLUDE_EXCEPTION[i])) {
                return true;
            }
        }
        return false;
    } // isIncludeException()
    public static boolean isExcludeException(Object err) {
        // An exact class-name match only, with no "*" wildcard, unlike isIncludeException.
        if (EXCLUDE_EXCEPTION.length == 0) return false;
        String s = err.getClass().getName();
        for (int i=0; i < EXCLUDE_EXCEPTION.length; i++) {
            if (s.equals(EXCLUDE_EXCEPTION[i])) return true;
        }
        return false;
    } // isExcludeException()
    public static boolean isThrowExcludeService(String name) {
        // The result is inverted compared with isExcludeService: true means the name matches no
        // entry, and an empty list gives true. Matching here is case-sensitive because these
        // entries are not uppercased.
        if (THROW_EXCLUDE_SERVICE.length == 0) return true;
        for (int i=0; i < THROW_EXCLUDE_SERVICE.length; i++) {
            if (THROW_EXCLUDE_SERVICE[i].charAt(0) == '/') {
                if (name.startsWith(THROW_EXCLUDE_SERVICE[i])) return false;
            } else {
                if (name.endsWith(THROW_EXCLUDE_SERVICE[i])) return false;
            }
        }
        return true;
    } // isThrowExcludeService()
    
} // class XmProperties
