/*
 * Tests XmTcp, the metric sender, and the buffers that append to it. A local server thread reads
 * each message up to its closing "] }}", answers with one byte, and closes the first connection so
 * that a later send must reconnect. The other tests fill CurrTxnData, CurrMtdData, RegistryMtd and
 * XmTcpGCStat, then compare the comma-joined names and values that end up in an XmTcp. All tests
 * share one agent home, written once before the class runs.
 */
package com.welroro.jspd.tcp;

import static org.junit.Assert.*;

import com.welroro.jspd.buffer.CurrMtdData;
import com.welroro.jspd.buffer.CurrTxnData;
import com.welroro.jspd.buffer.MtdBuffer;
import com.welroro.jspd.buffer.RegistryMtd;
import com.welroro.jspd.config.XmProperties;
import com.welroro.test.AgentHome;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class MetricsTest {

	@BeforeClass
	public static void home() throws Exception {
		// The home is written before any test touches the agent's static state, since STATIC_LOAD
		// reads it at start.
		AgentHome.start("cfg/agent/jspd.prop", "ACTIVE_PERIOD=3600\n");
	}

	/**
	 * Builds the text one byte at a time until it ends with the message tail or the stream ends.
	 * Each byte is cast to a char, which is enough for the ASCII messages matched below.
	 */
	private static String read(InputStream in) throws Exception {
		StringBuilder s = new StringBuilder();
		while (!s.toString().endsWith("] }}")) {
			int c = in.read();
			if (c == -1) {
				break;
			}
			s.append((char) c);
		}
		return s.toString();
	}

	@Test
	public void sendWritesOneMessageReadsOneByteAndReconnects() throws Exception {
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final List<String> messages = new ArrayList<String>();
		final CountDownLatch closed = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		new Thread() {
			public void run() {
				try {
					// The server accepts only two connections and reads one message from each. The
					// first connection is answered and then closed; the second is answered and
					// left open.
					for (int i = 0; i < 2; i++) {
						Socket s = server.accept();
						messages.add(read(s.getInputStream()));
						s.getOutputStream().write(1);
						if (i == 0) {
							s.close();
							closed.countDown();
						}
					}
				} catch (Exception e) {
					// A failure is recorded as a message, so the size or pattern check fails
					// instead of the test hanging, and done is still counted down.
					messages.add(e.toString());
				}
				done.countDown();
			}
		}.start();
		// The static write address must point at this server before the XmTcp is created and
		// sends.
		XmProperties.WR_ADDR = "127.0.0.1:" + server.getLocalPort();
		XmTcp tcp = new XmTcp();
		tcp.names.append("\"jvm_thread_count\"");
		tcp.values.append("12");
		tcp.send();
		// Waiting for the close makes sure the next send meets a closed socket rather than racing
		// the server.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		tcp.send(); // meets the closed connection and reconnects
		tcp.send();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		server.close();
		// Three sends produce two messages because the server reads only once per connection.
		assertEquals(2, messages.size());
		for (String m : messages) {
			// Each message must carry the names list and a values object keyed by a string of
			// digits that maps to the values list.
			assertTrue(m, m.matches("\\{\"metrics\" : \\[\"jvm_thread_count\"\\], \"values\" : \\{ \"\\d+\" : \\[12\\] \\}\\}"));
		}
	}

	@Test
	public void transactionsAppendStartEndCountElapseAndTps() throws Exception {
		CurrTxnData data = new CurrTxnData();
		XmTcp tcp = new XmTcp();
		data.send(tcp);
		// With nothing added, send appends nothing.
		assertEquals("", tcp.values.toString());

		// The expected figures follow from these calls: the end time is start plus elapse
		// (1000+250=1250), elapse is the mean (250+350)/2=300.0, and tps is 2 transactions over
		// 0.6 s of summed elapse, 3.333.
		data.add(5, 1000, 250);
		data.add(6, 2000, 350);
		tcp.names.append("\"jvm_thread_count\"");
		tcp.values.append("12");
		data.send(tcp);
		assertEquals("\"jvm_thread_count\",\"jvm_txn_start_time|5\",\"jvm_txn_end_time|5\",\"jvm_txn_start_time|6\",\"jvm_txn_end_time|6\","
				+ "\"jvm_txn_active_count\",\"jvm_txn_elapse\",\"jvm_txn_tps\"", tcp.names.toString());
		// The existing "12" stays first, so entries are appended after earlier contents with comma
		// separators.
		assertEquals("12,1000,1250,2000,2350,2,300.0,3.3333333333333335", tcp.values.toString());

		// After reset only transaction 7 is left, and its zero elapse is expected to give an
		// elapse of 0.0 and a tps of -1.0.
		data.reset();
		data.add(7, 3000, 0);
		tcp = new XmTcp();
		data.send(tcp);
		assertEquals("3000,3000,1,0.0,-1.0", tcp.values.toString());
	}

	@Test
	public void methodPairsAppendNamesAndCounts() throws Exception {
		// The third argument comes back in the output as the method type: 0 for the caller and 4
		// for the callee.
		int caller = RegistryMtd.getIndex("sample/A", "run()", 0);
		int callee = RegistryMtd.getIndex("sample/B", "get(int)", 4);
		MtdBuffer buf = new MtdBuffer();
		buf.sequence = 2;
		buf.caller_index = caller;
		buf.callee_index = callee;
		buf.elapse_time = 15;
		buf.exec_count = 3;
		buf.error_count = 1;
		// A default buffer marked dynamic, with no time and no error, is dropped by add, and size
		// 1 shows that only buf was kept.
		MtdBuffer fast = new MtdBuffer();
		fast.dynamic = true;
		CurrMtdData data = new CurrMtdData();
		data.add(9, buf);
		data.add(9, fast); // default-traced, no time, no error: not sent
		assertEquals(1, data.size());

		XmTcp tcp = new XmTcp();
		tcp.names.append("\"x\"");
		tcp.values.append("0");
		data.send(tcp);
		// Each name carries "|9|2", which is the id passed to add followed by the buffer's
		// sequence. The values run callee class, method and type, then the caller's, then elapse,
		// exec and error counts.
		assertEquals("\"x\",\"jvm_txn_class_name|9|2\",\"jvm_txn_method_name|9|2\",\"jvm_txn_method_type|9|2\","
				+ "\"jvm_txn_caller_class_name|9|2\",\"jvm_txn_caller_method_name|9|2\",\"jvm_txn_caller_method_type|9|2\","
				+ "\"jvm_txn_elapse_time|9|2\",\"jvm_txn_exec_count|9|2\",\"jvm_txn_error_count|9|2\"", tcp.names.toString());
		assertEquals("0,\"sample/B\",\"get(int)\",4,\"sample/A\",\"run()\",0,15,3,1", tcp.values.toString());
	}

	@Test
	public void registryKeepsOneIndexPerNameWithMixedRenameFlags() throws Exception {
		// woven methods register with rename false, facade events with rename true
		int[] ids = new int[40];
		for (int i = 0; i < ids.length; i++) {
			// Every third index is registered with the rename flag true. Asking again with the
			// same arguments must return the same index each time.
			ids[i] = RegistryMtd.getIndex(null, "sample/Reg" + i, "m()", 0, false, i % 3 == 0);
		}
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], RegistryMtd.getIndex(null, "sample/Reg" + i, "m()", 0, false, i % 3 == 0));
		}
	}

	@Test
	public void gcStatAppendsHeapGcCpuAndThreadFigures() throws Exception {
		XmTcpGCStat gc = new XmTcpGCStat();
		XmTcp tcp = new XmTcp();
		// sendInit is called before send.
		gc.sendInit();
		gc.send(tcp);
		assertEquals("\"jvm_heap_tenured\",\"jvm_heap_survivor\",\"jvm_heap_eden\",\"jvm_heap_metaspace\",\"jvm_heap_unused\","
				+ "\"jvm_heap_max\",\"jvm_gc_collector_invocations\",\"jvm_gc_collector_time\",\"jvm_cpu_usage\",\"jvm_thread_count\"",
				tcp.names.toString());
		String[] values = tcp.values.toString().split(",");
		assertEquals(10, values.length);
		for (int i = 0; i < values.length; i++) {
			// parseDouble throws on any non-number, which fails the test.
			Double.parseDouble(values[i]);
		}
		// Index 5 is jvm_heap_max and index 9 is jvm_thread_count.
		assertEquals(Runtime.getRuntime().maxMemory(), Long.parseLong(values[5]));
		assertTrue(Integer.parseInt(values[9]) > 0);
	}
}
