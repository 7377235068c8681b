/*
 * Takes a class loader's bytes and returns the bytes to use instead.
 */
package org.alravio.weave.aspectwerkz;

public interface ClassLoaderPreProcessor {

	public byte[] preProcess(byte[] input);
	
}
