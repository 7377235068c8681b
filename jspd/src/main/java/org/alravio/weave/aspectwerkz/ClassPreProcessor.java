package org.alravio.weave.aspectwerkz;

/**
 * Hook applied to a class's bytes, given its name and loader, returning bytes.
 */
public interface ClassPreProcessor {

	public void initialize();
	
	/**
	 * Pre-process a class.
	 * 
	 * @param className the name of the class
	 * @param bytes the bytes of the class
	 * @param loader the class loader
	 */
	public byte[] preProcess(String className, byte[] bytes, ClassLoader loader);
	
}
