/*
 * doGet checks the request URI. A path ending in /fail throws before any output, and a URI of
 * exactly /db opens and closes an H2 connection, wrapping any SQLException. Every request that
 * does not throw gets the body hello.
 */
package sample.servlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.h2.jdbcx.JdbcDataSource;

/** The example host's servlet, for the tests: /fail throws, /db uses an H2 DataSource. */
public class HelloServlet extends HttpServlet {
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// endsWith also matches deeper paths such as /a/fail, while the /db test below needs the
		// whole URI to match.
		if (req.getRequestURI().endsWith("/fail")) {
			throw new ServletException("failed on purpose");
		}
		if (req.getRequestURI().equals("/db")) {
			JdbcDataSource ds = new JdbcDataSource();
			ds.setURL("jdbc:h2:mem:test");
			try {
				Connection conn = ds.getConnection();
				conn.close();
			} catch (SQLException e) {
				throw new ServletException(e);
			}
		}
		res.getWriter().print("hello");
	}
}
