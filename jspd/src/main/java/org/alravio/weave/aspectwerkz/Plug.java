/*
 * Passes "bin" to ClassLoaderPatcher.patchClassLoader, then prints done.
 */
package org.alravio.weave.aspectwerkz;

public class Plug {

	public static void main(String[] args) throws Exception {
		ClassLoaderPatcher.patchClassLoader("bin");
		System.out.println("done");
	}
	
}
