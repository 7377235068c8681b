/*
 * Writes timestamped lines to a log file under HOME/log, named with the WAS id and the date of the
 * first open. The static block opens the file. Once LOG_CHECK is set, the next write checks the
 * file size; above 10 MB it reopens, alternating between name.log and name_1.log, always in append
 * mode. Warnings that carry a Throwable are limited to 100 per open file. Every write method is
 * synchronized, and if the file cannot be opened, output goes to System.out.
 */
package com.welroro.jspd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log 데이터 쌓기
 */
public class XmLog {
    private static final String VERSION = "3.1.1 2016.11.26.1";
    private static String LOG_NAME;
    public static boolean LOG_CHECK = false;
    private static int LOG_COUNT = 0;
    private static int THROWABLE_COUNT = 0;

    private static File _logFile;
    private static PrintStream _logger;
    private static DateFormat _format;

    static {
        loadProperty(0);
    }

    /** Log 파일 설정 */
    public static void loadProperty(int lcount) {
        try {
            // The name is fixed only on the first call, so rotated files keep the same base name:
            // a count of 0 gives .log, 1 gives _1.log, 2 gives .log again.
            if(lcount == 0) {
                LOG_NAME = "jspd[" + XmWas.WASID + "]-" + XmUtil.getDateFormat("yyyyMMdd");
            }
            
            LOG_COUNT = lcount;
            if((LOG_COUNT % 2) == 0) {
                _logFile = XmConfig.getFile("log", LOG_NAME + ".log");
            } else {
                _logFile = XmConfig.getFile("log", LOG_NAME + "_1" + ".log");
            }

            // The new file is opened before the old logger is closed. If opening throws, the catch
            // switches to System.out.
            FileOutputStream output = new FileOutputStream(_logFile, true);
            if (_logger != null) {
                _logger.close();
            }

            // Autoflush is on, so println flushes as well as the explicit flush calls.
            _logger = new PrintStream(output, true);
            // Each newly opened file gets a fresh allowance of 100 throwable warnings.
            THROWABLE_COUNT = 0;
        } catch (Throwable t) {
            t.printStackTrace();
            _logger = System.out;
        }

        _format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }
    
    // 파일 크기가 10M를 넘으면 새롭게 로깅하도록 설정
    private static void logCheck() {
        if(LOG_CHECK) {
            // The flag is cleared before the size test, so setting it once triggers exactly one
            // check.
            LOG_CHECK = false;
            long len = _logFile.length();
            if(len > XmConfig.SIZE10M) {
                LOG_COUNT++;
                loadProperty(LOG_COUNT);
            }
        }
    }

    public static synchronized void version() {
        logCheck();
        
        _logger.print("[INFO-");
        _logger.print(_format.format(new Date()));
        _logger.print("] ");
        _logger.print("JSPD Version ");
        _logger.println(VERSION);
        _logger.flush();
    }
    
    public static synchronized void print(String msg) {
        logCheck();
        
        _logger.print("[INFO-");
        _logger.print(_format.format(new Date()));
        _logger.print("] ");
        _logger.println(msg);
        _logger.flush();
    }

    public static synchronized void print(String msg, Throwable t) {
        THROWABLE_COUNT++;
        // From the 101st call on, the message, the stack trace and the size check are all skipped.
        if(THROWABLE_COUNT <= 100) {
            logCheck();
            
            _logger.print("[WARN-");
            _logger.print(_format.format(new Date()));
            _logger.print("] ");
            _logger.println(msg);
            t.printStackTrace(_logger);
            _logger.flush();
        }
    }
    
    // byte print
    public static synchronized void print(String msg, byte[] bytes) {
        logCheck();
        
        _logger.print("[INFO-");
        _logger.print(_format.format(new Date()));
        _logger.print("] ");
        _logger.print(msg);
        // The raw bytes follow the message with no separator or encoding, then end with a line
        // break.
        _logger.write(bytes, 0, bytes.length);
        _logger.println();
        _logger.flush();
    }
}
