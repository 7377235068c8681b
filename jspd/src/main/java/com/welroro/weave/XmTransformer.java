/*
 * Exposes the controller as a java.lang.instrument transformer; transform weaves the whole byte
 * array and ignores the redefined class and the protection domain.
 */
package com.welroro.weave;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class XmTransformer extends XmController implements ClassFileTransformer {
  public XmTransformer() throws Exception {}

  public final byte[] transform(ClassLoader loader, String className, Class cls, ProtectionDomain domain, byte[] bytecode) throws IllegalClassFormatException {
    return weave(loader, className, bytecode, 0, bytecode.length);
  }
}
