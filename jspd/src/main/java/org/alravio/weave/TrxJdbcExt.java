/*
 * Recognizes two driver classes by internal name and records which spelling of certain fields a
 * visitor reports for them. isJDBCClass returns a type code (1 or 2, or 0 for no match), which
 * callers pass back as gtyp to isJDBCField.
 */
package org.alravio.weave;

public class TrxJdbcExt {

    private static final byte ORACLE_STATEMENT = 0x0001;
    private static final byte TIBERO_RESULTSET = 0x0002;

    public static String ORACLE_STMT_CURRENTROW = null;
    public static String ORACLE_STMT_VALIDROWS = null;
    public static String TIBERO_RESULTSET_CURRENTROWINDEX = null;
    
    public static int isJDBCClass(String cname) {
        if (cname.equals("oracle/jdbc/driver/OracleStatement")) return ORACLE_STATEMENT;
        else if (cname.equals("com/tmax/tibero/jdbc/TbResultSetBase")) return TIBERO_RESULTSET;
        return 0;
    }

    /**
     * Either spelling is accepted; if both are reported, the last one wins. A gtyp of 0 or any
     * other unknown value does nothing.
     */
    public static void isJDBCField(int gtyp, String name, String desc) {
        switch (gtyp) {
            case ORACLE_STATEMENT :
                if (name.equals("current_row") || name.equals("currentRow")) {
                    ORACLE_STMT_CURRENTROW = name;
                } else if (name.equals("valid_rows") || name.equals("validRows")) {
                    ORACLE_STMT_VALIDROWS = name;
                }
                break;
            case TIBERO_RESULTSET :
                if (name.equals("currentRowIndex")) TIBERO_RESULTSET_CURRENTROWINDEX = name;
                break;
        }
    }

}
