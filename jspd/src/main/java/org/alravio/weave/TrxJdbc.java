/*
 * Keeps a static table of JDBC class-name sets. Each set names a driver, data sources, a
 * connection, statement kinds and a result set, plus a next flag. advice() loads ten built-in
 * entries, and advice(String) parses one key:value line and appends it. isStatement maps a
 * connection class to its statement class. Entries are appended in order and searched in that
 * order, so the first match wins.
 */
package org.alravio.weave;

import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.state.XmJdbcInfo;

import java.util.StringTokenizer;

public class TrxJdbc {

    /**
     * Fixed capacity of 20 entries; DEF_JDBC_LENGTH counts the filled slots, and a 21st addJDBC
     * throws ArrayIndexOutOfBoundsException.
     */
    public static XmJdbcInfo[] DEF_JDBC = new XmJdbcInfo[20];
    public static int DEF_JDBC_LENGTH = 0;

    /**
     * Null arguments are stored as given; for example, entries with no XA data source pass null
     * for xds.
     */
    public static void addJDBC(String driver, String xds, String pds, String conn, String call, String prep, String stmt, String rset, boolean next) {
        XmJdbcInfo tmp = new XmJdbcInfo();
        tmp.driver = driver;
        tmp.xads = xds;
        tmp.poolds = pds;
        tmp.conn = conn;
        tmp.callable = call;
        tmp.prepare = prep;
        tmp.statement = stmt;
        tmp.resultset = rset;
        tmp.next = next;
       
        // Stores before incrementing, so DEF_JDBC_LENGTH always equals the number of filled slots.
        DEF_JDBC[DEF_JDBC_LENGTH] = tmp;
        DEF_JDBC_LENGTH++;
    }

    public static void advice() {
        // These ten calls use 10 of the 20 slots, and calling advice() again appends duplicates.
        // The first two entries share a driver but differ in their connection class.
        addJDBC("oracle/jdbc/driver/OracleDriver", null, "oracle/jdbc/pool/OracleConnectionPoolDataSource", "oracle/jdbc/driver/OracleConnection", "oracle/jdbc/driver/OracleCallableStatement", "oracle/jdbc/driver/OraclePreparedStatement", "oracle/jdbc/driver/OracleStatement", "oracle/jdbc/driver/OracleResultSetImpl", true);
        addJDBC("oracle/jdbc/driver/OracleDriver", null, "oracle/jdbc/pool/OracleConnectionPoolDataSource", "oracle/jdbc/driver/PhysicalConnection", "oracle/jdbc/driver/OracleCallableStatement", "oracle/jdbc/driver/OraclePreparedStatement", "oracle/jdbc/driver/OracleStatement", "oracle/jdbc/driver/OracleResultSetImpl", true);
        addJDBC("weblogic/jdbc/base/BaseDriver", "weblogic/jdbcx/base/BaseXADataSource", null, "weblogic/jdbc/base/BaseConnection", "weblogic/jdbc/base/BaseCallableStatement", "weblogic/jdbc/base/BasePreparedStatement", "weblogic/jdbc/base/BaseStatement", "weblogic/jdbc/base/BaseResultSet", false);
        addJDBC("com/microsoft/sqlserver/jdbc/SQLServerDriver", null, "com/microsoft/sqlserver/jdbc/SQLServerConnectionPoolDataSource", "com/microsoft/sqlserver/jdbc/SQLServerConnection", "com/microsoft/sqlserver/jdbc/SQLServerCallableStatement", "com/microsoft/sqlserver/jdbc/SQLServerPreparedStatement", "com/microsoft/sqlserver/jdbc/SQLServerStatement", "com/microsoft/sqlserver/jdbc/SQLServerResultSet", false);
        addJDBC("com/sybase/jdbc3/jdbc/SybDriver", null, "com/sybase/jdbc3/jdbc/SybConnectionPoolDataSource", "com/sybase/jdbc3/jdbc/SybConnection", "com/sybase/jdbc3/jdbc/SybCallableStatement", "com/sybase/jdbc3/jdbc/SybPreparedStatement", "com/sybase/jdbc3/jdbc/SybStatement", "com/sybase/jdbc3/jdbc/SybResultSet", false);
        addJDBC("org/postgresql/Driver", null, "org/postgresql/ds/PGConnectionPoolDataSource", "org/postgresql/jdbc2/AbstractJdbc2Connection", "org/postgresql/jdbc2/AbstractJdbc2Statement", "org/postgresql/jdbc2/AbstractJdbc2Statement", "org/postgresql/jdbc2/AbstractJdbc2Statement", "org/postgresql/jdbc2/AbstractJdbc2ResultSet", false);
        addJDBC("org/postgresql/Driver", null, "org/postgresql/ds/PGConnectionPoolDataSource", "org/postgresql/jdbc2/AbstractJdbc2Connection", "org/postgresql/jdbc3/Jdbc3gCallableStatement", "org/postgresql/jdbc3/Jdbc3gPreparedStatement", "org/postgresql/jdbc2/AbstractJdbc2Statement", "org/postgresql/jdbc2/AbstractJdbc2ResultSet", false);
        addJDBC("com/mysql/jdbc/NonRegisteringDriver", null, "com/mysql/jdbc/jdbc2/optional/MysqlConnectionPoolDataSource", "com/mysql/jdbc/ConnectionImpl", "com/mysql/jdbc/CallableStatement", "com/mysql/jdbc/PreparedStatement", "com/mysql/jdbc/StatementImpl", "com/mysql/jdbc/ResultSetImpl", false);
        addJDBC("Altibase/jdbc/driver/AltibaseDriver", null, "Altibase/jdbc/driver/ABConnectionPoolDataSource", "Altibase/jdbc/driver/ABConnection", "Altibase/jdbc/driver/ABCallableStatement", "Altibase/jdbc/driver/ABPreparedStatement", "Altibase/jdbc/driver/ABStatement", "Altibase/jdbc/driver/ABResultSet", false);
        addJDBC("Altibase5/jdbc/driver/AltibaseDriver", null, "Altibase5/jdbc/driver/ABConnectionPoolDataSource", "Altibase5/jdbc/driver/ABConnection", "Altibase5/jdbc/driver/ABCallableStatement", "Altibase5/jdbc/driver/ABPreparedStatement", "Altibase5/jdbc/driver/ABStatement", "Altibase5/jdbc/driver/ABResultSet", false);
    }

    public static void advice(String line) {
        XmJdbcInfo info = new XmJdbcInfo();
        // Splits on commas, so "DRIVER:a/b/D,NEXT:true" yields two tokens.
        StringTokenizer st = new StringTokenizer(line, ",");
        int slen = st.countTokens();
        for (int inx = 0; inx < slen; inx++) {
            String val = st.nextToken();
            try {
                // The key and value are the first and second ':'-separated fields. A blank or
                // whitespace-only value becomes null, unknown keys are ignored, and any exception
                // skips only that token.
                String key = XmUtil.getToken(val, ":", 0);
                val = XmUtil.getToken(val, ":", 1);
                val = "".equals(val.trim())?null:val;
                if ("DRIVER".equals(key)) {
                    info.driver = val;
                } else if ("XADATASOURCE".equals(key)) {
                    info.xads = val;
                } else if ("POOLDATASOURCE".equals(key)) {
                    info.poolds = val;
                } else if ("CONNECTION".equals(key)) {
                    info.conn = val;
                } else if ("CALLABLE".equals(key)) {
                    info.callable = val;
                } else if ("PREPARE".equals(key)) {
                    info.prepare = val;
                } else if ("STATEMENT".equals(key)) {
                    info.statement = val;
                } else if ("RESULTSET".equals(key)) {
                    info.resultset = val;
                } else if ("NEXT".equals(key)) {
                    info.next = XmUtil.parseBoolean(val);
                }
            } catch (Throwable ig) { /* ignore */}
        }

        // Appended even if no key matched, giving an entry whose fields are all null and next
        // false.
        addJDBC(info.driver, info.xads, info.poolds, info.conn, info.callable, info.prepare, info.statement, info.resultset, info.next);

        XmLog.print("[TrxPrev:adviceJDBC] driver =>" + info.driver);
        XmLog.print("[TrxPrev:adviceJDBC] datasource =>" + info.xads + "," + info.poolds);
        XmLog.print("[TrxPrev:adviceJDBC] connection =>" + info.conn);
        XmLog.print("[TrxPrev:adviceJDBC] statement =>" + info.callable + "," + info.prepare + "," + info.statement);
        XmLog.print("[TrxPrev:adviceJDBC] resultset =>" + info.resultset + "," + info.next);
    }

    /**
     * Returns the statement class of the first entry whose connection name equals name exactly, or
     * null if none does.
     */
    public static String isStatement(String name) {
        for (int inx = 0; inx < DEF_JDBC_LENGTH; inx++) {
            if (name.equals(DEF_JDBC[inx].conn)) return DEF_JDBC[inx].statement;
        }
        return null;
    }
}
