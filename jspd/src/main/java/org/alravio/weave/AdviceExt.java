/*
 * Wraps another Advice with an extension string and a type byte; MethodAround.onAdviceX parses ext
 * only when type is XM_ADV_EXT_X.
 */
package org.alravio.weave;

public class AdviceExt extends Advice {

	public static final byte XM_ADV_EXT_X = 0x01;
	public static final byte XM_ADV_EXT_AUTO = 0x02;
	public Advice hook;
	public String ext;
	public byte type;
	
	public AdviceExt(Advice hook, String ext, byte type) {
		super();
		this.hook = hook;
		this.ext = ext;
		this.type = type;
	}
}
