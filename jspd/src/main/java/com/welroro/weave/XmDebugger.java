/*
 * Inherits all debugger behaviour from TrxDebugger without adding anything.
 */
package com.welroro.weave;

import org.alravio.weave.TrxDebugger;

public class XmDebugger extends TrxDebugger {
}
