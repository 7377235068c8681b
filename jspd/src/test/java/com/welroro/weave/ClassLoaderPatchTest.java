/*
 * Builds a patched java/lang/ClassLoader with ClassLoaderPatcher into patch-bin next to the agent
 * home. It then starts a child JVM that patches java.base with those classes and names
 * XmAspectWerkz as the class loader preprocessor. The child runs sample.app.PatchMain. The test
 * expects a line starting with "woven" in its merged output and a weaver start message in the
 * home's log.
 */
package com.welroro.weave;

import static org.junit.Assert.*;

import com.welroro.test.AgentHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.alravio.weave.aspectwerkz.ClassLoaderPatcher;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClassLoaderPatchTest {

	@BeforeClass
	public static void home() throws Exception {
		AgentHome.start("cfg/agent/jspd.prop", "ACTIVE_PERIOD=3600\n",
				"cfg/jspd.advice", "app@com.welroro.weave.servlet.XmAPPService\napp=sample/app/Calc.run()V\n",
				"cfg/jspd.include", "sample/\n");
	}

	@Test
	public void patchedJvmWeavesThroughXmAspectWerkz() throws Exception {
		// getCanonicalFile resolves the "..", so the module patch path has no relative parts.
		File bin = new File(System.getProperty("jspd.home"), "../patch-bin").getCanonicalFile();
		ClassLoaderPatcher.patchClassLoader(bin.getPath());
		assertTrue(new File(bin, "java/lang/ClassLoader.class").isFile());

		// The reads and exports flags let the patched java.base reach classes on the class path
		// and expose the aspectwerkz package to them.
		ProcessBuilder pb = new ProcessBuilder(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--patch-module", "java.base=" + bin, "--add-reads", "java.base=ALL-UNNAMED",
				"--add-exports", "java.base/org.alravio.weave.aspectwerkz=ALL-UNNAMED", "-noverify",
				"-Djspd.home=" + System.getProperty("jspd.home"),
				"-Daspectwerkz.classloader.preprocessor=com.welroro.weave.XmAspectWerkz",
				"-cp", System.getProperty("java.class.path"), "sample.app.PatchMain"));
		// Merging stderr into stdout means one stream carries everything. Reading it to the end
		// before waitFor keeps the child from stalling on a full pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1; c = in.read()) {
			out.write(c);
		}
		p.waitFor();
		assertTrue(out.toString(), out.toString().contains("\nwoven"));
		File[] logs = new File(System.getProperty("jspd.home"), "log").listFiles();
		// listFiles has no set order, so this reads whichever log file comes first.
		String log = new String(AgentHome.bytesOf(logs[0]));
		assertTrue(log, log.contains("JSPD Dynamic Weaver for JDK1.3/1.4 initialized."));
	}
}
