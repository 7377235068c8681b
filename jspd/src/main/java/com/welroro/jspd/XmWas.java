package com.welroro.jspd;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

// dynamic was id naming algorithm
public class XmWas {

	public static int WASID = 0; // was id
	
	public static int RANGE_START; // range start;
	
	public static int RANGE_END; // range end;
	
	private static RandomAccessFile mapped;
	private static FileLock mapLock;

	static {
	
		// "@N" means N plus the last byte of the local address, so "@100" on x.x.x.7 gives 107.
		// "a,b" picks from the range a..b. Anything else is a fixed id. A non-numeric fixed id
		// throws from this static initializer.
		String was = System.getProperty("jspd.wasid", "0").trim();
		if(was.startsWith("@")) { /* @WASID 형식으로 사용할 때 */
			
			try {
				int base = Integer.parseInt(was.substring(1));
				byte[] addr = InetAddress.getLocalHost().getAddress();
				int v = addr[addr.length - 1] & 0xFF; // host part
				WASID = base + v;
			} catch (Throwable t) {
				XmLog.print("cannot get local address", t);
			}
		} else if (was.indexOf(',') > 0) { /* 범위내에서 아이디를 추출한다*/
		
			RANGE_START = Integer.parseInt(XmUtil.getToken(was, ",", 0));
		
			RANGE_END = Integer.parseInt(XmUtil.getToken(was, ",", 1));
			
			getWasRange();			
		} else
			WASID = Integer.parseInt(was); /* 고정값 */
	}
	
	/**
	 * 0 means no id was assigned.
	 */
	public static boolean isWasId() {
		return WASID != 0;
	}
	
	public static String getWasStr() {
		return Integer.toString(WASID);
	}

	// 사용 할 아이디 값을 범위 내에서 추출 한다. 
	private static synchronized void getWasRange() {

		// Takes the first id for which isFileOpened is false. If none qualifies, RANGE_START is
		// used.
		for(int i=RANGE_START; i<=RANGE_END; i++) {
			if (isFileOpened(i) == false) {
				WASID = i;
				break;
			}
		}
		
		if(WASID == 0)
			WASID = RANGE_START;
	}
	
	// 중복 아이디 체크를 위해 파일과 맵을 락을 획득 한다. 
	private static boolean isFileOpened(int wasId) {
		// Each candidate id has its own "<id>.seq" file under "data". Any I/O exception reports
		// false.
		try {
			File file = XmConfig.getFile("data", wasId +".seq");
			mapped = new RandomAccessFile(file,"rw");
			FileChannel channel = mapped.getChannel();
			
			mapLock = channel.tryLock();

			if(mapLock != null){
				try {
					mapLock = channel.lock();
				} catch (Exception e) {
					return false;
				}
			}
			
			channel.close();
			mapped.close();
			
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
}
