package sample.app;

import com.welroro.jspd.buffer.ThreadMtd;

/** Run in a JVM with the patched ClassLoader: tells whether Calc came out woven. */
public class PatchMain {
	public static void main(String[] args) {
		new Calc().run();
		System.out.println(ThreadMtd.getUsed() != null ? "woven" : "not woven");
	}
}
