/*
 * Weaves sample classes through the agent's controller, using a home that binds the app advice to
 * Calc.run and includes sample/ and two other package patterns. The tests check that a woven Calc
 * still computes its value and that its transaction and inner calls are recorded. They also check
 * that bytes that are not a class come back as the same array, and that XmAspect.main prints four
 * include results.
 */
package com.welroro.weave;

import static org.junit.Assert.*;

import com.welroro.test.AgentHome;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class AgentWeaveTest {

	@BeforeClass
	public static void home() throws Exception {
		AgentHome.start("cfg/agent/jspd.prop", "ACTIVE_PERIOD=3600\nCURR_TRACE_TXN=*:0\nMETHOD_DEBUG=true\n",
				"cfg/jspd.advice", "app@com.welroro.weave.servlet.XmAPPService\napp=sample/app/Calc.run()V\n",
				"cfg/jspd.include", "sample/\ncom/sample/app/biz/alarm/\ncom/sample/app/biz/fms/command/.*\n");
	}

	@Test
	public void wovenClassRunsAndReachesTheThreadHooks() throws Exception {
		AgentHome.drain();
		// The child-first loader defines Calc from woven bytes, so its calls reach the agent's
		// thread hooks.
		Runnable calc = (Runnable) AgentHome.loader("sample.app.").loadClass("sample.app.Calc").newInstance();
		calc.run();
		// Weaving must leave Calc's own result unchanged.
		assertEquals(13, calc.getClass().getField("total").getInt(calc));

		List<String> sent = AgentHome.sent();
		assertEquals(1, AgentHome.count(sent, "jvm_txn_active_count=1"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=run()"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=add(int, int)"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=twice(int)"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_caller_method_name=run()"));
	}

	@Test
	public void unreadableClassComesBackUnchanged() throws Exception {
		byte[] junk = "not a class file at all".getBytes();
		// assertSame requires the very same array object back, not a copy.
		assertSame(junk, AgentHome.controller().weave(getClass().getClassLoader(), "sample/app/Junk", junk, 0, junk.length));
	}

	@Test
	public void aspectMainPrintsItsIncludeResults() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			XmAspect.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Removing \r lets the check hold on either line separator.
		assertEquals("true\nfalse\ntrue\nfalse\n", buf.toString().replace("\r", ""));
	}
}
