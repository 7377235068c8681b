/*
 * Plain holder that XmParseDesc fills with ip, port, rac, database and user.
 */
package com.welroro.jspd.state;

public class XmDescInfo {
	public String ip;
	public int port;
	public int rac;
	public String database;
	public String user;
	
	public String dbName;
	public int sid;

}
