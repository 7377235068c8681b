/*
 * Starts an embedded Jetty server on the loopback address with two servlets, then blocks in join
 * until the server stops. HelloServlet prints the request URI and the request object's class name,
 * or throws for the path /fail. DbServlet opens a connection to an H2 in-memory database, runs one
 * query and prints its result.
 */
package example;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.h2.jdbcx.JdbcDataSource;

/**
 * A small servlet application to run the agent in: java -jar example.jar PORT.
 * GET /hello answers, /hello/fail throws, /db queries an H2 in-memory database.
 */
public class ExampleMain {

	public static void main(String[] args) throws Exception {
		// With no argument the port is 8088; a non-numeric argument makes parseInt throw, and the
		// server never starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(HelloServlet.class, "/hello/*");
		context.addServlet(DbServlet.class, "/db");
		server.setHandler(context);
		server.start();
		server.join();
	}

	public static class HelloServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			if ("/fail".equals(req.getPathInfo())) {
				throw new ServletException("failed on purpose");
			}
			res.getWriter().println("hello " + req.getRequestURI() + " " + req.getClass().getName());
		}
	}

	public static class DbServlet extends HttpServlet {
		private final JdbcDataSource ds = new JdbcDataSource();

		public DbServlet() {
			ds.setURL("jdbc:h2:mem:example");
		}

		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			try {
				Connection conn = ds.getConnection();
				try {
					Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT 1 + 1");
					// SELECT 1 + 1 yields one row, so the result of next is not checked; the page
					// prints "db 2".
					rs.next();
					res.getWriter().println("db " + rs.getInt(1));
				} finally {
					// Runs even when the query or the write throws, so each request releases its
					// connection.
					conn.close();
				}
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
	}
}
