/*
 * Plain public-field holder for connection details, where autoCommit starts as true.
 */
package com.welroro.jspd.state;

public class XmConnInfo {
	public byte dbId;
	public String dbName;
	public int dbAddr;
	public int sid;
	public boolean autoCommit=true;

}
