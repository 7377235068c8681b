/*
 * Static helpers that close JDBC and I/O resources and discard any error. The stream overloads do
 * not check for null: a null argument throws NullPointerException inside the try, and the
 * Throwable catch swallows it, so closing null does nothing.
 */
package com.welroro.jspd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class XmClose {
    
    public static void close(PreparedStatement ps, ResultSet rs) {
        try {
            // The ResultSet is closed before its statement, and each close has its own try. A
            // failing rs.close() therefore still lets ps.close() run, and either argument may be
            // null.
            if(rs != null) {rs.close();}
        } catch(SQLException e) {}
        try {
            if(ps != null) {ps.close();}
        } catch(SQLException e) {}
    }
    
    public static void close(ByteArrayOutputStream stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(BufferedReader stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(BufferedWriter stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(FileInputStream stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(FileOutputStream stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(InputStream stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(InputStreamReader stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
    
    public static void close(PrintStream stream) {
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }
}
