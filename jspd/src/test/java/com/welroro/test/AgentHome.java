package com.welroro.test;

import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.CurrMtdData;
import com.welroro.jspd.buffer.CurrTxnData;
import com.welroro.jspd.buffer.ThreadMtd;
import com.welroro.jspd.buffer.ThreadMtdData;
import com.welroro.jspd.tcp.XmTcp;
import com.welroro.weave.XmController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: writes the agent home (-Djspd.home, one JVM per test class) before the agent
 * starts, weaves classes through the agent's XmController, and reads back the recorded
 * transactions as the sender would send them.
 */
public class AgentHome {

	private static XmController controller;

	/** Files as path, content pairs under the home folder; then starts the agent as XmPremain does. */
	public static void start(String... files) throws Exception {
		File home = new File(System.getProperty("jspd.home"));
		delete(home);
		for (int i = 0; i < files.length; i += 2) {
			write(new File(home, files[i]), files[i + 1]);
		}
		XmImxSys.STATIC_LOAD();
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
	}

	private static void delete(File f) {
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			delete(list[i]);
		}
		f.delete();
	}

	/** The one controller of this JVM, as the agent has one transformer. */
	public static synchronized XmController controller() throws Exception {
		if (controller == null) {
			controller = new XmController();
		}
		return controller;
	}

	/** A new loader that weaves, child first, the classes under the given package prefixes. */
	public static ClassLoader loader(final String... prefixes) {
		return new ClassLoader(AgentHome.class.getClassLoader()) {
			protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				Class c = findLoadedClass(name);
				if (c != null) {
					return c;
				}
				for (int i = 0; i < prefixes.length; i++) {
					if (name.startsWith(prefixes[i])) {
						try {
							byte[] b = bytes(name.replace('.', '/') + ".class");
							b = controller().weave(this, name.replace('.', '/'), b, 0, b.length);
							return defineClass(name, b, 0, b.length);
						} catch (Exception e) {
							throw new ClassNotFoundException(name, e);
						}
					}
				}
				return super.loadClass(name, resolve);
			}
		};
	}

	public static byte[] bytesOf(File file) throws Exception {
		return read(new java.io.FileInputStream(file));
	}

	public static byte[] bytes(String resource) throws Exception {
		return read(AgentHome.class.getClassLoader().getResourceAsStream(resource));
	}

	private static byte[] read(InputStream is) throws Exception {
		try {
			return XmUtil.toByteArray(is);
		} finally {
			is.close();
		}
	}

	/** Empties the queue of finished transactions. */
	public static void drain() {
		ThreadMtdData data;
		while ((data = ThreadMtd.getUsed()) != null) {
			ThreadMtd.setUsable(data);
		}
	}

	/** The finished transactions as the sender sends them: "name=value" per metric, in order. */
	public static List<String> sent() throws Exception {
		XmTcp tcp = new XmTcp();
		CurrTxnData txn = new CurrTxnData();
		CurrMtdData mtd = new CurrMtdData();
		ThreadMtdData data;
		while ((data = ThreadMtd.getUsed()) != null) {
			data.transfer(txn);
			data.transfer(mtd);
			ThreadMtd.setUsable(data);
		}
		txn.send(tcp);
		mtd.send(tcp);
		List<String> names = split(tcp.names.toString());
		List<String> values = split(tcp.values.toString());
		List<String> metrics = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {
			metrics.add(names.get(i).replaceAll("\\|[-0-9]+", "") + "=" + values.get(i));
		}
		return metrics;
	}

	/** Splits a comma-separated JSON list, commas inside quotes kept; quotes removed. */
	public static List<String> split(String s) {
		List<String> items = new ArrayList<String>();
		StringBuilder item = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				items.add(item.toString());
				item.setLength(0);
			} else {
				item.append(c);
			}
		}
		if (s.length() > 0) {
			items.add(item.toString());
		}
		return items;
	}

	/** How many transactions the metrics hold. */
	public static int transactions(List<String> metrics) {
		int n = 0;
		for (String m : metrics) {
			if (m.startsWith("jvm_txn_start_time=")) {
				n++;
			}
		}
		return n;
	}

	public static int count(List<String> metrics, String metric) {
		int n = 0;
		for (String m : metrics) {
			if (m.equals(metric)) {
				n++;
			}
		}
		return n;
	}
}
