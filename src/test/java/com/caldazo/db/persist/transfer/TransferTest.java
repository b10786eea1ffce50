/*
 * Checks two things about the transfer types. It checks the SQL type name that each transfer
 * object reports once the db/transfer.xml configuration is loaded. It also checks that a
 * FetchingMode passes as its ordinal through a stored procedure and maps back to the same
 * constant.
 */
package com.caldazo.db.persist.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.caldazo.db.persist.config.Configuration;
import com.caldazo.db.persist.session.procedural.ProceduralSession;
import java.sql.Statement;
import java.util.Map;
import org.junit.Test;

public class TransferTest {

    /** A bulk fetch procedure, as an H2 function: it fetches a single id in bulk, else in the mode asked. */
    public static int fetch(Long[] ids, int mode) {
        return ids.length > 1 ? mode : FetchingMode.BULK.getOrdinal();
    }

    @Test
    public void sqlTypesComeFromTheSessionFileAndFetchingModesGoThroughProcedures() throws Exception {
        ProceduralSession session = new Configuration("db/transfer.xml").buildProceduralSessionFactory().makeSession();
        // The transfer objects are made after the configuration is built, and each reports its own
        // SQL type name.
        assertEquals("APPL_CONTEXT_T", new ApplicationContextDBO(7).getSQLTypeName());
        assertEquals("OP_RESULT_T", new OpResultDBO().getSQLTypeName());
        assertEquals("OP_RESULT_WRAP_T", new OpResultWrapDBO().getSQLTypeName());
        assertEquals("ACCOUNT_T", new IdentifiableDBO("account", 42, IdentifiableDBO.UPDATE).getSQLTypeName());

        try (Statement ddl = session.connection().createStatement()) {
            ddl.execute("CREATE ALIAS FETCH_IDS FOR \"" + getClass().getName() + ".fetch\"");
        }
        // The raw Map holds the array under P1 and the mode ordinal under P2, matching fetch's
        // parameter order.
        Map args = Map.of("P1", session.makeArray("BIGINT", new Long[] {1L, 2L}), "P2", FetchingMode.PIPELINED.getOrdinal());
        // The function's integer result is mapped back with getEnumeration, and assertSame checks
        // that it is the very PIPELINED constant.
        assertSame(FetchingMode.PIPELINED, FetchingMode.getEnumeration((Integer) session.execute("FETCH_IDS", args).get("RESULT")));
        session.close();
    }
}
