/*
 * Public string fields for JDBC-related names plus one boolean flag, all unset by default.
 */
package com.welroro.jspd.state;

public class XmJdbcInfo {
	public String driver;
	public String xads;
	public String poolds;
	
	public String conn;
	public String callable;
	public String prepare;
	public String statement;
	public String resultset;
	public boolean next;
}
