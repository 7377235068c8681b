/*
 * Compiles four small sources into one temp directory once for the class, then drives BwMain.main
 * in its was, advice and package modes over that directory and checks what they write. The out
 * helper captures standard output around each call. The lines helper reduces text to the trimmed
 * lines that start with > or contain = or @, then sorts them, so the checks ignore print order and
 * any other output. A separate test checks that BwProperties.initTrans rejects a hook naming an
 * unknown type.
 */
package org.alravio.weave.scan;

import static org.junit.Assert.*;

import com.welroro.test.AgentHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scanner's modes on classes this test compiles. */
public class ScannerTest {

	/**
	 * Shared by every test: compile fills it before any test runs, and the was and error tests
	 * also write their aspect and advice files into it.
	 */
	private static File dir;

	@BeforeClass
	public static void compile() throws Exception {
		dir = Files.createTempDirectory("scan").toFile();
		// Store is an interface, Base is abstract and implements only put, Fast extends Base with
		// both methods, and Other has a matching put but no tie to Store.
		String[][] sources = {
			{ "scan/api/Store.java", "package scan.api; public interface Store { void put(String k, int[] v); long get(int[][] a, boolean b, Object o, Store s); }" },
			{ "scan/impl/Base.java", "package scan.impl; public abstract class Base implements scan.api.Store { public void put(String k, int[] v) {} }" },
			{ "scan/impl/Fast.java", "package scan.impl; public class Fast extends Base { public void put(String k, int[] v) {} public long get(int[][] a, boolean b, Object o, scan.api.Store s) { return 0; } }" },
			{ "scan/impl/Other.java", "package scan.impl; public class Other { public void put(String k, int[] v) {} }" } };
		// With -d the class files land under dir in package folders, next to the sources written
		// below.
		List<String> args = new ArrayList<String>(Arrays.asList("-d", dir.getPath()));
		for (String[] s : sources) {
			File f = new File(dir, s[0]);
			AgentHome.write(f, s[1]);
			args.add(f.getPath());
		}
		// run returns 0 only when every file compiles; the null streams make the compiler use
		// System.in, System.out and System.err.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	private static String out(String... args) throws Exception {
		// The finally block puts the old stream back even when main throws, so a failing call
		// cannot leave later tests printing into buf.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			BwMain.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	private static List<String> lines(String text) {
		List<String> lines = new ArrayList<String>();
		for (String l : text.split("\n")) {
			if (l.startsWith(">") || l.contains("=") || l.contains("@")) lines.add(l.trim());
		}
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void wasModeWritesDefinesAndEveryImplementation() throws Exception {
		File aspect = new File(dir, "in.aspect");
		File advice = new File(dir, "out.advice");
		AgentHome.write(aspect, "import scan.api.Store;\ndefine st com/welroro/weave/thread/XmThreadThis\n"
				+ "hook st void Store.put(String, int[])\nhook st long Store.get(int[][], boolean, Object, Store)\n");
		out("was", dir.getPath(), aspect.getPath(), advice.getPath());
		// Other.put has the hooked shape, but Other is not a Store, so it is absent; Base has no
		// get, so only Fast.get appears. Parameter types become JVM descriptors: int[][] is [[I,
		// boolean is Z, and the long return is J.
		assertEquals(Arrays.asList(
				"st=scan/impl/Base.put(Ljava/lang/String;[I)V",
				"st=scan/impl/Fast.get([[IZLjava/lang/Object;Lscan/api/Store;)J",
				"st=scan/impl/Fast.put(Ljava/lang/String;[I)V",
				"st@com.welroro.weave.thread.XmThreadThis"), lines(new String(Files.readAllBytes(advice.toPath()))));
	}

	@Test
	public void adviceModePrintsTheMethodsUnderThePrefix() throws Exception {
		// The prefix scan/impl/F matches only Fast, and its implicit constructor shows up as
		// <init>()V.
		assertEquals(Arrays.asList("> scan/impl/Fast.<init>()V",
				"> scan/impl/Fast.get([[IZLjava/lang/Object;Lscan/api/Store;)J",
				"> scan/impl/Fast.put(Ljava/lang/String;[I)V"), lines(out("advice", dir.getPath(), "scan/impl/F")));
	}

	@Test
	public void packageModePrintsEachPackageOnce() throws Exception {
		// scan/impl holds three classes but must appear just once.
		assertEquals(Arrays.asList("> scan/api", "> scan/impl"), lines(out("package", dir.getPath())));
	}

	@Test
	public void tooFewArgumentsPrintUsage() throws Exception {
		// Each mode checks its own argument count and prints its own usage line.
		assertEquals("Usage: BwMain scan-dir in.aspect out.advice", out("was", "x").trim());
		assertEquals("Usage: BwMain scan-dir target", out("advice", "x").trim());
		assertEquals("Usage: BwMain scan-dir", out("package").trim());
	}

	@Test
	public void unknownTypeInAHookFails() throws Exception {
		File aspect = new File(dir, "bad.aspect");
		AgentHome.write(aspect, "import scan.api.Store;\nhook st void Store.put(Missing)\n");
		try {
			new BwProperties().initTrans(aspect.getPath());
			fail();
		} catch (RuntimeException e) {
			assertEquals("Type unknown Missing", e.getMessage());
		}
	}
}
