/*
 * STAND-IN for sun.misc.Perf, the JDK 8 internal class through which XmGCState reads the JVM's
 * perf data (hsperfdata). JDK 9 and later no longer have it; this class hands on to
 * jdk.internal.perf.Perf by reflection. Only the members the agent calls are here.
 * Run with: --patch-module jdk.unsupported=stubs/target/perf-stub.jar
 *           --add-exports java.base/jdk.internal.perf=jdk.unsupported
 */
package sun.misc;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.PrivilegedAction;

public final class Perf {

	private final Object perf;

	private Perf(Object perf) {
		this.perf = perf;
	}

	public static class GetPerfAction implements PrivilegedAction<Perf> {
		public Perf run() {
			try {
				Class<?> c = Class.forName("jdk.internal.perf.Perf");
				return new Perf(c.getMethod("getPerf").invoke(null));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Maps the perf data of the JVM with the given id (0 is this JVM) in the given mode ("r").
	 */
	public ByteBuffer attach(int lvmid, String mode) throws Exception {
		Method m = perf.getClass().getMethod("attach", int.class, String.class);
		return (ByteBuffer) m.invoke(perf, lvmid, mode);
	}
}
