/*
 * Holds agent-wide settings: size constants, the OS flag and path separator, environment variables
 * read from a child shell, the home directories, and agent properties loaded from files under
 * cfg/agent. The static block runs getEnvVars first, because finding the home directory needs
 * WINDOW and SEPARATOR, which it sets. It then resolves HOME and creates the cfg, data and lib
 * directories. loadProperty must run before getProperty or any reader built on it, because
 * _jspdProp stays null until then. updateProperty later overlays values from a tmp file on top of
 * the loaded set.
 */
package com.welroro.jspd;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;

public class XmConfig {
    public static final int SIZE16 = 16;
    public static final int SIZE128 = 128;
    public static final int SIZE400 = 400;
    public static final int SIZE512 = 512;
    public static final int SIZE2000 = 2000;
    public static final int SIZE10K = 10 * 1024;
    public static final int SIZE32K = 32 * 1024;
    public static final int SIZE64K_EX = 65023;
    /**
     * 64 * 1024 - 1 = 65535, the largest unsigned 16-bit value.
     */
    public static final int SIZE64K = 64 * 1024 - 1;
    public static final int SIZE128K_EX = 130560;
    public static final int SIZE128K = 128 * 1024;
    public static final int SIZE256K = 256 * 1024;
    public static final int SIZE640K_EX = 654838;
    public static final int SIZE1M = 1024 * 1024;
    public static final int SIZE10M = 10 * 1024 * 1024;
    public static final byte[] NULL20 = new byte[20];
    
    private static Properties _envProp;
    private static Properties _jspdProp;

    public static boolean WINDOW;
    public static String SEPARATOR;
    
    public static String HOME;
    public static String HOME_CFG;
    public static String HOME_DATA;
    public static String HOME_LIB;

    public static String HOSTNAME;
    /**
     * Set only when getEnvVars returns normally; errors while reading its output are caught inside
     * it, so OWNER stays false only if the OS lookup or the process launch throws.
     */
    public static boolean OWNER;

    static {
        try {
            getEnvVars();
            OWNER = true;
        } catch (Throwable t) {
        }
        
        try {
            // An absent or empty jspd.home property falls through to searching the boot class path
            // for the agent jar.
            HOME = System.getProperty("jspd.home", "");
            if("".equals(HOME)) {
                String path = System.getProperty("sun.boot.class.path");
                String lib = WINDOW ? "\\" : "/";
                // Example, non-Windows: with path "/a:/opt/jspd/lib/jspd.jar", libIndex points at
                // "/lib/jspd.jar", libPath is "/a:/opt/jspd", the last ':' is at 2, so HOME
                // becomes "/opt/jspd". If the property is absent or the jar is not listed, an
                // exception skips the rest, leaving HOME empty and the three HOME_ paths unset.
                int libIndex = path.indexOf(lib + "lib" + lib + "jspd.jar");
                String libPath = path.substring(0, libIndex);
                int homeIndex = libPath.lastIndexOf(SEPARATOR);
                HOME = path.substring(homeIndex + 1, libIndex);
            }
            
            // getPath creates each directory on the way, so these paths exist after class load
            // when creation succeeds.
            HOME_CFG = getPath(HOME, "cfg").getPath();
            HOME_DATA = getPath(HOME, "data").getPath();
            HOME_LIB = getPath(HOME, "lib").getPath();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void getEnvVars() throws Throwable {
        String os = System.getProperty("os.name").toLowerCase();
        // Matching is by substring. Both Windows branches set the same flag; they are told apart
        // only to choose the shell command below.
        if (os.indexOf("windows 9") > -1) {
            WINDOW = true;
        } else if ((os.indexOf("nt") > -1) || (os.indexOf("windows") > -1)) {
            WINDOW = true;
        } else {
            WINDOW = false;
        }
        
        // The path-list separator, used by the static block to find the entry before the agent jar
        // in the boot class path.
        if (WINDOW) {
            SEPARATOR = ";";
        } else {
            SEPARATOR = ":";
        }
        
        Process process = null;
        Runtime rt = Runtime.getRuntime();
        if (os.indexOf("windows 9") > -1) {
            process = rt.exec("command.com /c set");
        } else if ((os.indexOf("nt") > -1) || (os.indexOf("windows") > -1)) {
            process = rt.exec("cmd.exe /c set");
        } else {
            process = rt.exec("env");
        }
        
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String str;
        int equalPos;
        
        try {
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            
            // Only lines holding '=' are kept, split at the first one, so "A=b=c" gives key A with
            // value "b=c"; a repeated key keeps its last value.
            _envProp = new Properties();
            while((str = br.readLine()) != null) {
                equalPos = str.indexOf('=');
                if(equalPos > -1) {
                    String key = str.substring(0, equalPos);
                    String value = str.substring(equalPos + 1);
                    _envProp.setProperty(key, value);
                }
            }
        } catch(Throwable t) {
            // A read error keeps whatever was parsed so far; the finally block still closes the
            // readers.
            return;
        } finally {
            XmClose.close(br);
            XmClose.close(isr);
            XmClose.close(is);
        }
    }

    public static void loadProperty() {
        // A fresh Properties replaces the old set, so keys removed from the files vanish on
        // reload; the three files are read as base, .ini, then the file named with XmWas.WASID.
        _jspdProp = new Properties();
        XmUtil.addProperty(_jspdProp, getCFG("agent", "jspd.prop"));
        XmUtil.addProperty(_jspdProp, getCFG("agent", "jspd.prop.ini"));
        XmUtil.addProperty(_jspdProp, getCFG("agent", "jspd.prop." + XmWas.WASID));
    }
    
    /**
     * Each key in the tmp file overwrites the same key in _jspdProp, and other keys keep their
     * values. loadProperty must already have run.
     */
    public static void updateProperty() {
        Properties prop = new Properties();
        XmUtil.addProperty(prop, getFile("tmp", "jspd.prop." + XmWas.WASID + ".tmp"));
        
        Enumeration enu = prop.propertyNames();
        while(enu.hasMoreElements()) {
            String key = (String)enu.nextElement();
            String value = prop.getProperty(key);
            _jspdProp.setProperty(key, value);
        }
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }
    
    /**
     * The value is trimmed, and a blank value counts as missing: "  8 " returns "8", while "   "
     * returns defVal.
     */
    public static String getProperty(String key, String defVal) {
        String value = _jspdProp.getProperty(key);
        if (value == null) {
            return defVal;
        } else {
            value = value.trim();
            if ("".equals(value)) {
                return defVal;
            } else {
                return value;
            }
        }
    }

    public static Properties getEnvProp() {
        return _envProp;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; any other text, or a missing
     * key, gives false.
     */
    public static boolean boolValue(String key) {
        String value = getProperty(key);
        if (value == null) {
            return false;
        } else {
            try {
                return Boolean.valueOf(value).booleanValue();
            } catch (Throwable t) {
                return false;
            }
        }
    }
    
    /**
     * The text is already trimmed by getProperty; unparsable text such as "10k", or a value past
     * int range, returns defVal.
     */
    public static int intValue(String key, int defVal) {
        String value = getProperty(key);
        if (value == null) {
            return defVal;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ne) {
                return defVal;
            }
        }
    }
    
    /**
     * The text after the first two characters is read as base 2, so "0x10" gives 2. Shorter text,
     * or digits other than 0 and 1, yield defVal.
     */
    public static int binValue(String value, int defVal) {
        try {
            // A null value throws NullPointerException, which is a RuntimeException, so it too
            // yields defVal.
            return Integer.parseInt(value.substring(2), 2);
        } catch (RuntimeException e) {
            return defVal;
        }
    }
    
    public static int[] intArrValue(String value) {
        return XmUtil.intArrValue(value, ",");
    }
    
    public static String[] strArrValue(String value) {
        return XmUtil.strArrValue(value, ",", 0);
    }

    /**
     * The result of mkdirs is ignored, so the File is returned even if the directories could not
     * be created.
     */
    public static File getPath(String sPath, String cPath) {
        File p1 = new File(sPath, cPath);
        p1.mkdirs();
        
        return p1;
    }
    
    /**
     * Only the directory HOME/sPath is created; the returned file itself is not.
     */
    public static File getFile(String sPath, String cPath) {
        File p1 = new File(HOME, sPath);
        p1.mkdirs();
        
        return new File(p1, cPath);
    }

    /**
     * Unlike the two-argument form, this one creates no directories.
     */
    public static File getCFG(String cPath) {
        return new File(HOME_CFG, cPath);
    }
    
    public static File getCFG(String sPath, String cPath) {
        File p1 = new File(HOME_CFG, sPath);
        p1.mkdirs();
        
        return new File(p1, cPath);
    }
}
