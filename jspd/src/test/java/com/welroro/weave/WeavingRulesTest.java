/*
 * Each weaving rule from the configuration files is checked on freshly woven copies of sample
 * classes. The home carries advice, include, exclude, method-exclude, runtime-exclude,
 * runtime-param, reject and priority files. Each test drains finished transactions first and reads
 * what the sender would send afterwards. inTransaction opens an APP transaction on the current
 * XmThread directly, so classes without advice can still show which of their methods are traced.
 * Tests that change static settings restore them in finally.
 */
package com.welroro.weave;

import static org.junit.Assert.*;

import com.welroro.jspd.XmCommon;
import com.welroro.jspd.agent.XmControl;
import com.welroro.jspd.agent.XmMain;
import com.welroro.jspd.agent.XmTask;
import com.welroro.jspd.agent.XmThread;
import com.welroro.jspd.buffer.RegistryMtd;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.config.XmXTransaction;
import com.welroro.jspd.error.XmPLCWarning;
import com.welroro.jspd.error.XmRejectWarning;
import com.welroro.jspd.jdbc.XmParseDesc;
import com.welroro.jspd.state.XmDescInfo;
import com.welroro.test.AgentHome;
import com.welroro.weave.http.XmHttpRequest;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.alravio.weave.TrxAspect;
import org.alravio.weave.TrxCode;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The weaving rules of the configuration files, each through classes woven by XmController. */
public class WeavingRulesTest {

	/**
	 * The base properties, kept as a constant so the reload test can write them back with extra
	 * lines.
	 */
	private static final String PROP = "ACTIVE_PERIOD=3600\nCURR_TRACE_TXN=*:0\nMETHOD_DEBUG=true\nMTD_PARAM_TRACE=true\nPRIORITY_LEVEL=2,5\nRT_FILE=0x11\n";

	@BeforeClass
	public static void home() throws Exception {
		// The include file adds sample/rules and sample/inc but takes out Cancel with a minus
		// line, and from sample/part it names only Part.keep. The tests below expect each of these
		// lines to take effect.
		AgentHome.start("cfg/agent/jspd.prop", PROP,
				"cfg/jspd.advice", "app@com.welroro.weave.servlet.XmAPPService\n"
						+ "xcall@com.welroro.weave.io.XmXCall\nhttp@com.welroro.weave.io.XmHttpCall\n"
						+ "post@com.welroro.weave.servlet.XmPostData\ncreate@com.welroro.weave.servlet.XmSessionCreate\n"
						+ "remove@com.welroro.weave.servlet.XmSessionRemove\nurl@com.welroro.weave.io.XmHttpURL\n"
						+ "app=sample/rules/Job.run()V\napp=sample/rules/Job.reject()V\n"
						+ "app=sample/rules/Job.nest()V\napp=sample/rules/Job.step()V\nurl=sample/rules/Job.url()Ljava/lang/String;\n"
						+ "app=sample/rules/Job.files()V\n"
						+ "app=sample/rules/Job.loop(Ljava/util/List;)V:next;1\n"
						+ "xcall=sample/rules/Job.call()Ljava/lang/String;\nhttp=sample/rules/Job.http()V\n"
						+ "post=sample/rules/Job.post(Ljava/lang/String;)V\n"
						+ "create=sample/rules/Job.session()Lcom/welroro/weave/http/XmHttpSession;\n"
						+ "remove=sample/rules/Session.remove()V\n"
						+ "app=sample/rules/Job\\.task.*\n"
						+ "jdbc=DRIVER:sample/rules/Driver,CONNECTION:sample/rules/Conn\n",
				"cfg/jspd.include", "sample/rules/\nsample/inc/\n-sample/inc/Cancel\nsample/part/Part.keep\n",
				"cfg/jspd.exclude", "sample/excl/\nsample/inc/Cancel\n",
				"cfg/jspd.method.exclude", "skip\nsample/inc/Inc.noTrace\n",
				"cfg/jspd.exclude.runtime", "sample/other/Quiet\n",
				"cfg/jspd.param.runtime", "sample/inc/Inc.echo\n",
				"cfg/jspd.txn.reject", "sample/rules/Job/reject\n",
				"cfg/jspd.priority.include", "1=/a\n",
				"cfg/jspd.priority.exclude", "2=/b\n");
	}

	@Before
	public void drain() {
		AgentHome.drain();
	}

	private static Object load(String name) throws Exception {
		// Each call builds a new loader, so every load weaves the class again and gets classes of
		// its own.
		return AgentHome.loader("sample.").loadClass(name).newInstance();
	}

	private static Object call(Object o, String method, Object... args) throws Exception {
		// This picks the first public method with that name and ignores parameter types, so the
		// arguments must fit that method.
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Runs calls inside an APP transaction opened on XmThread itself; returns what is sent. */
	private static List<String> inTransaction(Object o, String... methods) throws Exception {
		XmThread t = XmMain.current();
		// The transaction is opened with a registry index for test/txn(), and the same thread
		// leaves it after the calls.
		t.enterAPPService(RegistryMtd.getIndex("test", "txn()", 0), new Object[] { "test" });
		for (String m : methods) {
			call(o, m);
		}
		t.leaveAPPService(new Object[] { "test", null });
		return AgentHome.sent();
	}

	@Test
	public void appServiceXCallAndHttpCall() throws Exception {
		Object job = load("sample.rules.Job");
		// run carries the app advice while call and http carry the xcall and http advice, and all
		// three are expected in one transaction.
		call(job, "run");
		List<String> sent = AgentHome.sent();
		assertEquals(1, AgentHome.transactions(sent));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=run()"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=call()"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=http()"));

		// a nested APP service and a leave-only advice close what they open
		call(job, "nest");
		sent = AgentHome.sent();
		assertEquals(1, AgentHome.transactions(sent));
		// Each method record lists nine metrics in a fixed order: class, method, type, caller
		// class, caller method, caller type, elapse, exec count, error count. So method_name+6 is
		// its exec count and method_name+3 is its caller's method name.
		assertEquals("jvm_txn_exec_count=1", sent.get(sent.indexOf("jvm_txn_method_name=nest()") + 6));
		assertEquals("jvm_txn_caller_method_name=nest()", sent.get(sent.indexOf("jvm_txn_method_name=work()") + 3));

		// task1 matches the regex line Job\.task.*.
		call(job, "task1"); // name=regex
		assertEquals(1, AgentHome.transactions(AgentHome.sent()));
		try {
			call(job, "reject"); // named sample/rules/Job/reject(), listed in jspd.txn.reject
			fail();
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Reflection wraps the agent's exception in InvocationTargetException.
			assertTrue(e.getCause() instanceof XmRejectWarning);
		}
	}

	@Test
	public void fileEventsThroughTheFacadeKeepTheCallerPath() throws Exception {
		call(load("sample.rules.Job"), "files");
		List<String> sent = AgentHome.sent();
		// Two opens are merged into one FILE_IS_OPEN record. Counted from class_name, the exec
		// count sits at +7 and the caller method at +4.
		assertEquals(1, AgentHome.count(sent, "jvm_txn_class_name=FILE_IS_OPEN"));
		assertEquals("jvm_txn_exec_count=2", sent.get(sent.indexOf("jvm_txn_class_name=FILE_IS_OPEN") + 7));
		assertEquals("jvm_txn_caller_method_name=files()", sent.get(sent.indexOf("jvm_txn_class_name=FILE_IS_CLOSE") + 4));
	}

	@Test
	public void xLoopGivesOneTransactionPerItem() throws Exception {
		call(load("sample.rules.Job"), "loop", Arrays.asList("a", "b", "c"));
		// Three list items give four transactions in all.
		assertEquals(4, AgentHome.transactions(AgentHome.sent()));
	}

	@Test
	public void postDataAndSessionAdviceReachTheirThreadMethods() throws Exception {
		byte[] b = AgentHome.bytes("sample/rules/Job.class");
		// ISO-8859-1 maps each byte to one char, so the woven class's constant pool names can be
		// searched as text.
		String job = new String(AgentHome.controller().weave(getClass().getClassLoader(), "sample/rules/Job", b, 0, b.length), "ISO-8859-1");
		assertTrue(job.contains("leavePostData") && job.contains("sessionCreate"));
		b = AgentHome.bytes("sample/rules/Session.class");
		assertTrue(new String(AgentHome.controller().weave(getClass().getClassLoader(), "sample/rules/Session", b, 0, b.length), "ISO-8859-1").contains("sessionRemove"));
		Object o = load("sample.rules.Job");
		call(o, "post", "data");
		// session returns an object whose remove carries the remove advice. Both calls only need
		// to finish without throwing.
		call(call(o, "session"), "remove");
	}

	@Test
	public void ejbBeanMethodsStartEjbServices() throws Exception {
		call(load("sample.rules.Bean"), "process", -3);
		assertEquals(1, AgentHome.transactions(AgentHome.sent()));
	}

	@Test
	public void jdbcConnectionClassGetsConnInfoField() throws Exception {
		// getField throws NoSuchFieldException unless weaving added this public field.
		assertNotNull(load("sample.rules.Conn").getClass().getField("_xm_jspd_conninfo_0_0"));
	}

	@Test
	public void includeExcludeAndMethodRules() throws Exception {
		// all, work and stat are traced. skipMe is dropped by the "skip" line and noTrace by the
		// Inc.noTrace line, and simple, toString and constructors are expected absent too.
		List<String> sent = inTransaction(load("sample.inc.Inc"), "all");
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=all()"));
		assertTrue(sent.contains("jvm_txn_method_name=work()"));
		assertTrue(sent.contains("jvm_txn_method_name=stat()"));
		assertFalse(sent.contains("jvm_txn_method_name=simple()"));
		assertFalse(sent.contains("jvm_txn_method_name=skipMe()"));
		assertFalse(sent.contains("jvm_txn_method_name=noTrace()"));
		assertFalse(sent.contains("jvm_txn_method_name=toString()"));
		assertFalse(sent.contains("jvm_txn_method_name=<init>()"));
		// jspd.param.runtime: the parameters are recorded (and counted as an error)
		int echo = sent.indexOf("jvm_txn_method_name=echo(String)");
		// echo's record puts error_count at method_name+7.
		assertEquals("jvm_txn_error_count=1", sent.get(echo + 7));

		// Cancel is named on a minus include line and in the exclude file, so its work() is not
		// traced.
		assertFalse(inTransaction(load("sample.inc.Cancel"), "work").contains("jvm_txn_method_name=work()"));
		sent = inTransaction(load("sample.part.Part"), "keep", "drop");
		assertTrue(sent.contains("jvm_txn_method_name=keep()"));
		assertFalse(sent.contains("jvm_txn_method_name=drop()"));
		// sample/other appears on no include line, yet Other.work is expected traced, while
		// sample/excl is excluded.
		assertTrue(inTransaction(load("sample.other.Other"), "work").contains("jvm_txn_method_name=work()"));
		assertFalse(inTransaction(load("sample.excl.Excl"), "work").contains("jvm_txn_method_name=work()"));
		assertTrue(new TrxAspect().isTarget(null, "sample/inc/Inc", true, false)); // no exclude list loaded
	}

	@Test
	public void methodsOverMaxSizeAreLeftAlone() throws Exception {
		int max = XmProperties.MTD_MAX_SIZE;
		// Lowering the static MTD_MAX_SIZE to 3 makes Other.work, traced above, count as too
		// large. The old value is restored in finally.
		XmProperties.MTD_MAX_SIZE = 3;
		try {
			assertFalse(inTransaction(load("sample.other.Other"), "work").contains("jvm_txn_method_name=work()"));
		} finally {
			XmProperties.MTD_MAX_SIZE = max;
		}
	}

	@Test
	public void traceLevelBelow100LooksTheThreadUpPerCall() throws Exception {
		XmProperties.CURR_TRACE_LEVEL = 50;
		// setLevel is called after each change so the new trace level takes effect.
		TrxCode.setLevel();
		try {
			Object other = load("sample.other.Other");
			Object quiet = load("sample.other.Quiet");
			XmThread t = XmMain.current();
			t.enterAPPService(RegistryMtd.getIndex("test", "txn()", 0), new Object[] { "test" });
			call(other, "deep", 1, 2);
			call(other, "shallow");
			call(quiet, "deep", 1, 2);
			t.leaveAPPService(new Object[] { "test", null });
			List<String> sent = AgentHome.sent();
			// Only Other.deep is recorded, because Quiet is on the runtime exclude list, and
			// shallow() is expected absent.
			assertEquals(1, AgentHome.count(sent, "jvm_txn_method_name=deep(int, int)"));
			assertFalse(sent.contains("jvm_txn_method_name=shallow()"));
		} finally {
			XmProperties.CURR_TRACE_LEVEL = 100;
			TrxCode.setLevel();
		}
	}

	@Test
	public void touchingJspdHomeReloadsTheSettings() throws Exception {
		// Pushing the modified time of the jspd.home file 5 s ahead makes XmTask.run treat it as
		// touched and reread jspd.prop.
		File home = new File(System.getProperty("jspd.home"), "cfg/agent/jspd.home");
		XmTask task = new XmTask();
		AgentHome.write(new File(System.getProperty("jspd.home"), "cfg/agent/jspd.prop"), PROP + "EXCLUDE_SERVICE=js\nRT_SOCKET=0x12\nLIMIT_SQL=7\n");
		AgentHome.write(home, "");
		home.setLastModified(home.lastModified() + 5000);
		task.run();
		// The excluded service is expected back upper-cased, while getProperty keeps the line as
		// written.
		assertEquals(Arrays.asList("JS"), Arrays.asList(XmProperties.EXCLUDE_SERVICE));
		assertTrue(XmProperties.getProperty().contains("EXCLUDE_SERVICE=js\n"));
		assertEquals(7, XmProperties.LIMIT_SQL); // read after a bad RT_SOCKET
	}

	/**
	 * With the priority include "1=/a", the priority exclude "2=/b" and PRIORITY_LEVEL=2,5,
	 * checkPLC throws XmPLCWarning for /a at 9 and /b at 5. It passes the lower values and any
	 * unlisted path.
	 */
	@Test
	public void priorityLoadControl() {
		XmControl.checkPLC("/a/x", 3); // level 1, include limit 1
		try {
			XmControl.checkPLC("/a/x", 9); // level 2 over the include limit
			fail();
		} catch (XmPLCWarning expected) {
		}
		XmControl.checkPLC("/b/x", 3); // level 1 under the exclude limit 2
		try {
			XmControl.checkPLC("/b/x", 5);
			fail();
		} catch (XmPLCWarning expected) {
		}
		XmControl.checkPLC("/c", 9); // unlisted
		XmControl.checkReject("/c");
	}

	@Test
	public void transactionNaming() throws Exception {
		// The proxy request returns /shop/buy, "3" for id, "attr-name" for any attribute, and null
		// for everything else.
		XmHttpRequest req = (XmHttpRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { XmHttpRequest.class }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("getRequestURI")) return "/shop/buy";
				if (m.getName().equals("getParameter")) return "id".equals(args[0]) ? "3" : null;
				if (m.getName().equals("getAttribute")) return "attr-name";
				return null;
			}
		});
		// The keys are set in XmProperties and XmCommon together and restored in finally, along
		// with type 0.
		String[] keys = XmProperties.TRX_NAME_KEY;
		try {
			// Type 0 gives the bare URI, type 1 gives URI?key=value, type 2 gives key=value only,
			// and type 3 gives the attribute. The missing key "none" is skipped.
			assertEquals("/shop/buy", XmXTransaction.getName((Object) null, req));
			XmProperties.TRX_NAME_KEY = XmCommon.TRX_NAME_KEY = new String[] { "id", "none" };
			XmCommon.TRX_NAME_TYPE = 1;
			assertEquals("/shop/buy?id=3", XmXTransaction.getName((Object) null, req));
			XmCommon.TRX_NAME_TYPE = 2;
			assertEquals("id=3", XmXTransaction.getName((Object) null, req));
			XmCommon.TRX_NAME_TYPE = 3;
			assertEquals("attr-name", XmXTransaction.getName((Object) null, req));
			XmProperties.TRX_NAME_KEY = XmCommon.TRX_NAME_KEY = new String[] { "none" };
			XmCommon.TRX_NAME_TYPE = 1;
			assertEquals("/shop/buy", XmXTransaction.getName((Object) null, req)); // no key present
		} finally {
			XmProperties.TRX_NAME_KEY = XmCommon.TRX_NAME_KEY = keys;
			XmCommon.TRX_NAME_TYPE = 0;
		}
		// With a method index the name is the class and method joined by "/".
		assertEquals("sample/rules/Job/run()", XmXTransaction.getName(RegistryMtd.getIndex("sample/rules/Job", "run()", 0), new Object[0]));
	}

	private static String url(String url) {
		XmDescInfo info = new XmDescInfo();
		XmParseDesc.getUrlInfo(info, url, false);
		// Joins ip, port, database and rac with commas for one-line comparison.
		return info.ip + "," + info.port + "," + info.database + "," + info.rac;
	}

	@Test
	public void jdbcUrlParsing() {
		// Host and database are expected lower-cased. The two-address description gives the second
		// host and port with rac 2, while single-host URLs give rac 0.
		assertEquals("dbhost,1521,orcl,0", url("jdbc:oracle:thin:@DBHOST:1521:ORCL"));
		assertEquals("h2,1522,svc,2", url("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h1)(PORT=1521))"
				+ "(ADDRESS=(PROTOCOL=TCP)(HOST=h2)(PORT=1522))(CONNECT_DATA=(SERVICE_NAME=svc)))"));
		assertEquals("sqlhost,1433,shop,0", url("jdbc:sqlserver://sqlhost:1433;databaseName=shop"));
		assertEquals("sybhost,5000,pubs,0", url("jdbc:sybase:Tds:sybhost:5000/pubs"));
	}
}
