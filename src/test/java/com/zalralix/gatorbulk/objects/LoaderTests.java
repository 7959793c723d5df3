package com.zalralix.gatorbulk.objects;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * What the loader tests share: the HSQLDB connection settings of a loader's ini file and reading
 * rows back.
 */
final class LoaderTests {
    private LoaderTests() {
    }

    /** The ini lines of the side ("input" or "output") for the HSQLDB database of the url. */
    static String jdbc(String side, String url) {
        return side + "JdbcDriver=org.hsqldb.jdbc.JDBCDriver\n" + side + "JdbcURL=" + url + "\n" + side
                + "JdbcUsername=SA\n" + side + "JdbcPassword=\n";
    }

    static String row(Statement s, String sql) throws Exception {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /** The first column of the rows, each followed by a space. */
    static String rows(Statement s, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                sb.append(rs.getString(1)).append(' ');
            }
        }
        return sb.toString();
    }
}
