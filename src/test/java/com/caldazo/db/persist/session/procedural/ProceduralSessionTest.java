/*
 * Registers three static Java methods as H2 functions, creates the LEDGER table, and calls the
 * functions by name through a procedural session from db/callable.xml. Arguments go in a map keyed
 * P1, P2, and results are read from the returned map under "RESULT". The test checks that a
 * rolled-back call leaves no row and that an array built by the session reaches a function as
 * Long[].
 */
package com.caldazo.db.persist.session.procedural;

import static org.junit.Assert.assertEquals;

import com.caldazo.db.persist.config.Configuration;
import com.caldazo.transaction.common.Transaction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;

public class ProceduralSessionTest {

    /** The stored procedures, as H2 functions. */
    public static void open(Connection connection, String owner, long balance) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO LEDGER VALUES (?, ?)")) {
            insert.setString(1, owner);
            insert.setLong(2, balance);
            insert.executeUpdate();
        }
    }

    public static long balances(Connection connection) throws SQLException {
        // COALESCE turns the SUM of an empty table, which is NULL, into 0, so getLong always reads
        // a number.
        try (ResultSet sum = connection.createStatement().executeQuery("SELECT COALESCE(SUM(BALANCE), 0) FROM LEDGER")) {
            sum.next();
            return sum.getLong(1);
        }
    }

    /**
     * Sums the elements of the array; {1, 2, 3} gives 6.
     */
    public static long total(Long[] amounts) {
        return Arrays.stream(amounts).mapToLong(Long::longValue).sum();
    }

    @Test
    public void storedProceduresRunInsideTransactions() throws Exception {
        ProceduralSession session = new Configuration("db/callable.xml").buildProceduralSessionFactory().makeSession();
        try (Statement ddl = session.connection().createStatement()) {
            ddl.execute("CREATE TABLE LEDGER(OWNER VARCHAR(40), BALANCE NUMBER)");
            for (String name : new String[] {"open", "balances", "total"}) {
                // Each alias has the same name as its method and points at this test class's
                // static method, for example open maps to ProceduralSessionTest.open.
                ddl.execute("CREATE ALIAS " + name + " FOR \"" + getClass().getName() + "." + name + "\"");
            }
        }
        Transaction tx = session.beginTransaction();
        session.executeUpdate("open", Map.of("P1", "ann", "P2", 10));
        tx.commit();
        tx = session.beginTransaction();
        session.executeUpdate("open", Map.of("P1", "bob", "P2", 5));
        // Bob's row is rolled back, so the ledger keeps only ann's 10.
        tx.rollback();

        tx = session.beginTransaction();
        assertEquals(10L, session.getStoredProcedure("balances").execute(Map.of()).get("RESULT"));
        // makeArray builds a BIGINT array that H2 hands to total as Long[] {1, 2, 3}, which
        // returns 6.
        assertEquals(6L, session.execute("total", Map.of("P1", session.makeArray("BIGINT", new Long[] {1L, 2L, 3L}))).get("RESULT"));
        tx.commit();
        session.close();
    }
}
