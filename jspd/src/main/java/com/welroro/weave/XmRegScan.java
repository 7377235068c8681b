/*
 * Inherits all scanning behaviour from TrxRegScan without adding anything.
 */
package com.welroro.weave;

import org.alravio.weave.TrxRegScan;

public class XmRegScan extends TrxRegScan {
}
