/*
 * STAND-IN for the WR server, the collector the agent sends its metrics to (setting WR_ADDR).
 * Run as: java stubs/WrServer.java PORT
 * Accepts the agent's connections on 127.0.0.1:PORT, splits the stream into JSON messages
 * ({"metrics" : [names], "values" : { "<millis>" : [values] }}), prints each message's timestamp
 * and each metric name with its value, and answers one byte per message.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class WrServer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("WR server stand-in listening on " + server.getLocalSocketAddress());
		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		System.out.println("agent connected from " + socket.getRemoteSocketAddress());
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder msg = new StringBuilder();
			int depth = 0;
			boolean quoted = false;
			for (int c = in.read(); c != -1; c = in.read()) {
				if (depth == 0 && c != '{') {
					continue;
				}
				msg.append((char) c);
				if (quoted) {
					if (c == '\\') {
						msg.append((char) in.read());
					} else if (c == '"') {
						quoted = false;
					}
				} else if (c == '"') {
					quoted = true;
				} else if (c == '{') {
					depth++;
				} else if (c == '}' && --depth == 0) {
					print(msg.toString());
					msg.setLength(0);
					out.write(1);
					out.flush();
				}
			}
		} catch (Exception e) {
			System.out.println("connection error: " + e);
		}
		System.out.println("agent disconnected");
	}

	private static void print(String msg) {
		int m = msg.indexOf('[');
		int v = msg.indexOf('[', msg.indexOf("\"values\""));
		int t = msg.indexOf('"', msg.indexOf('{', msg.indexOf("\"values\"")) + 1);
		String time = msg.substring(t + 1, msg.indexOf('"', t + 1));
		List<String> names = list(msg, m);
		List<String> values = list(msg, v);
		System.out.println("message at " + time + ": " + names.size() + " metrics");
		for (int i = 0; i < names.size(); i++) {
			System.out.println("  " + names.get(i) + " = " + (i < values.size() ? values.get(i) : "(missing)"));
		}
	}

	/** The items of the JSON array that starts at index open, strings unquoted. */
	private static List<String> list(String s, int open) {
		List<String> items = new ArrayList<>();
		StringBuilder item = new StringBuilder();
		boolean quoted = false;
		for (int i = open + 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quoted) {
				if (c == '\\') {
					item.append(s.charAt(++i));
				} else if (c == '"') {
					quoted = false;
				} else {
					item.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',' || c == ']') {
				if (item.toString().trim().length() > 0) {
					items.add(item.toString().trim());
				}
				item.setLength(0);
				if (c == ']') {
					break;
				}
			} else {
				item.append(c);
			}
		}
		return items;
	}
}
