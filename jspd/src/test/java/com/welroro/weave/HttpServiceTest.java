/*
 * The agent home turns on transaction tracing and lists /blocked and /hello?id=7 for rejection.
 * One woven loader and one servlet are shared by every test. Each test drains finished
 * transactions, drives GET requests through Servlet.service with proxy request and response
 * objects, and counts the transactions the sender would send. Tests that change properties rewrite
 * jspd.prop, reload it, and restore the base file in finally.
 */
package com.welroro.weave;

import static org.junit.Assert.*;

import com.welroro.jspd.XmConfig;
import com.welroro.jspd.error.XmRejectWarning;
import com.welroro.jspd.tcp.XmTcpReqWriteProp;
import com.welroro.test.AgentHome;
import com.welroro.weave.http.XmHttpRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTP service transactions in auto-scan mode (no jspd.advice): the servlet API, the servlet and
 * H2 are woven by XmController; requests are proxies of the woven request interface.
 */
public class HttpServiceTest {

	/**
	 * Created once in home, so the servlet classes are woven a single time for the whole class.
	 */
	private static ClassLoader loader;
	private static Object servlet;

	@BeforeClass
	public static void home() throws Exception {
		AgentHome.start("cfg/agent/jspd.prop", "ACTIVE_PERIOD=3600\nCURR_TRACE_TXN=*:0\nMETHOD_DEBUG=true\n",
				"cfg/jspd.txn.reject", "/blocked\n/hello?id=7\n");
		// The servlet API, the sample servlet and H2 are loaded child first and woven, so the
		// servlet and JDBC calls reach the agent.
		loader = AgentHome.loader("javax.servlet.", "sample.servlet.", "org.h2.");
		servlet = loader.loadClass("sample.servlet.HelloServlet").newInstance();
	}

	@Before
	public void drain() {
		AgentHome.drain();
	}

	private static void reload(String prop) throws Exception {
		// The whole file is replaced with the base lines plus prop, so reload("") restores the
		// base settings.
		AgentHome.write(new File(System.getProperty("jspd.home"), "cfg/agent/jspd.prop"), "ACTIVE_PERIOD=3600\nCURR_TRACE_TXN=*:0\nMETHOD_DEBUG=true\n" + prop);
		// Both loaders are called so the new file reaches both XmConfig and XmTcpReqWriteProp.
		XmConfig.loadProperty();
		XmTcpReqWriteProp.loadProperty();
	}

	/**
	 * getParameter returns a value only when the query starts with "name=". For example, query
	 * "id=7" gives "7" for "id" and null for any other name.
	 */
	private static Object proxy(String type, final String uri, final String query) throws Exception {
		return Proxy.newProxyInstance(loader, new Class[] { loader.loadClass(type) }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				if (n.equals("getMethod")) return "GET";
				if (n.equals("getRequestURI")) return uri;
				if (n.equals("getProtocol")) return "HTTP/1.1";
				if (n.equals("getParameter")) return query != null && query.startsWith(args[0] + "=") ? query.substring(query.indexOf('=') + 1) : null;
				// The writer discards whatever the servlet prints.
				if (n.equals("getWriter")) return new PrintWriter(new StringWriter());
				Class r = m.getReturnType();
				// Primitive return types get false, -1 or 0, because a proxy returning null for a
				// primitive throws NullPointerException.
				if (r == boolean.class) return false;
				if (r == long.class) return -1L;
				if (r == int.class) return 0;
				return null;
			}
		});
	}

	/** GET uri through HttpServlet.service(ServletRequest, ServletResponse). */
	private static void get(String uri, String query) throws Throwable {
		Object req = proxy("javax.servlet.http.HttpServletRequest", uri, query);
		Object res = proxy("javax.servlet.http.HttpServletResponse", uri, query);
		// The proxy lists only the woven HttpServletRequest, so this holds only if weaving made
		// that interface an XmHttpRequest.
		assertTrue(req instanceof XmHttpRequest);
		// service is looked up on the woven Servlet interface, so the call enters through the
		// two-argument service method.
		Method service = loader.loadClass("javax.servlet.Servlet").getMethod("service", loader.loadClass("javax.servlet.ServletRequest"), loader.loadClass("javax.servlet.ServletResponse"));
		try {
			service.invoke(servlet, req, res);
		} catch (InvocationTargetException e) {
			// Unwrapping lets callers catch the servlet's own exception or an XmRejectWarning
			// directly.
			throw e.getCause();
		}
	}

	private static int transactions() throws Exception {
		// sent() also empties the queue, so each count covers only what finished since the last
		// count.
		return AgentHome.transactions(AgentHome.sent());
	}

	@Test
	public void getIsOneTransaction() throws Throwable {
		get("/hello", null);
		assertEquals(1, transactions());
	}

	@Test
	public void failingRequestEndsThroughThrowService() throws Throwable {
		try {
			get("/hello/fail", null);
			fail();
		} catch (Exception expected) {
			assertEquals("failed on purpose", expected.getMessage());
		}
		// The failing request still ends as exactly one transaction.
		assertEquals(1, transactions());
		// the thread's service depth is back to 0, so the next request is a transaction of its own
		get("/hello", null);
		assertEquals(1, transactions());
	}

	@Test
	public void rejectListAndTransactionNames() throws Throwable {
		try {
			get("/blocked", null);
			fail();
		} catch (XmRejectWarning expected) {
		}
		get("/hello", "id=7");
		// Under the default naming /hello?id=7 was accepted. With naming type 1 on key id the name
		// becomes /hello?id=7, which is on the reject list.
		reload("TRX_NAME_TYPE=1\nTRX_NAME_KEY=id\n");
		try {
			get("/hello", "id=7");
			fail("named /hello?id=7, which is rejected");
		} catch (XmRejectWarning expected) {
		} finally {
			reload("");
		}
		get("/hello", "id=8");
		// Only the two accepted requests, id=7 under default naming and id=8, count as
		// transactions.
		assertEquals(2, transactions());
	}

	@Test
	public void excludedServiceStartsNoTransaction() throws Throwable {
		// With gif excluded, a .gif URI starts no transaction while /hello still starts one.
		reload("EXCLUDE_SERVICE=gif, css\n");
		try {
			get("/img/a.gif", null);
			assertEquals(0, transactions());
			get("/hello", null);
			assertEquals(1, transactions());
		} finally {
			reload("");
		}
	}

	@Test
	public void dataSourceConnectionIsRecordedInTheTransaction() throws Throwable {
		get("/db", null);
		// The /db request is expected to record the H2 data source's getConnection and the
		// connection's close.
		List<String> sent = AgentHome.sent();
		assertTrue(sent.toString(), sent.contains("jvm_txn_class_name=org/h2/jdbcx/JdbcDataSource"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=getConnection()"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_class_name=org/h2/jdbc/JdbcConnection"));
		assertTrue(sent.toString(), sent.contains("jvm_txn_method_name=close()"));
	}
}
