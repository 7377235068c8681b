/*
 * Mutable holder of flags, address and counter fields and two byte arrays. The four-argument
 * constructor sets l1 to XmCommon.HOSTADDR_I only when s is true. clear and close reset only s00
 * and the x fields, leaving the flags, l1, l2, i1, i2 and r00 unchanged. toString prints l1 and i1
 * through XmUtil.intToIP.
 */
package com.welroro.jspd.state;

import com.welroro.XmUtil;
import com.welroro.jspd.XmCommon;

public class XmXInfo {
	public boolean s=false;
	public byte t=40;
	public byte a=0;
	public boolean aP=false;
	public boolean aC=false;
	
	public int p00=XmCommon.P00;
	
	public int l1; 
	public int l2; 
	public int i1; 
	public int i2;

	public long r00;
	
	public String s00;
	public int x00=0;
	public long x20=0;
	public long x21=0;
	public long x30=0;
	public long x31=0;
	public byte[] x40;
	public byte[] x41;
	
	public boolean iC=false;
	
	public XmXInfo(){
		
	}
	
	public XmXInfo(boolean s,byte t,boolean aP,boolean aC){
		this.s=s;
		this.t=t;
		this.aP=aP;
		this.aC=aC;
		
		if(this.s){
			this.l1 = XmCommon.HOSTADDR_I;
		}
	}
	
	public void clear(){
		s00=null;
		x00=0;
		x20=0;
		x21=0;
		x30=0;
		x31=0;
		x40=null;
		x41=null;
	}
	
	public void close(){
		clear();
	}
	
	@Override
	public String toString(){
		// x40 and x41 are left out of this output.
		StringBuffer buffer=new StringBuffer();
		buffer.append("{XInfo:"+this.hashCode());
		
		buffer.append(", s="+s);
		buffer.append(", t="+t);
		buffer.append(", a="+a);
		buffer.append(", aP="+aP);
		buffer.append(", aC="+aC);
		
		buffer.append("\nl1="+XmUtil.intToIP(l1));
		buffer.append(", l2="+l2);
		buffer.append(", i1="+XmUtil.intToIP(i1));
		buffer.append(", i2="+i2);
		
		buffer.append(", r00="+r00);
		buffer.append(", s00="+s00);
		
		buffer.append("\nx00="+x00);
		buffer.append(", x20="+x20);
		buffer.append(", x21="+x21);
		buffer.append(", x30="+x30);
		buffer.append(", x31="+x31);
		
		buffer.append("}");
	
		
		return buffer.toString();
	}

}
