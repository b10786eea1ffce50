/*
 * Runs the spooler end to end on a SALE table it defines in code. The relation is added with
 * schema creation switched on, and both handlers are registered before start(). Beans then go
 * through a batching handler and a direct one, and two statement contexts are registered after
 * start. Keys come from a HighLowGenerator whose high value is 7, so every key starts with 7:, and
 * the counts read the table through the spooler's own pooled connection.
 */
package com.caldazo.persist.spooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.jdbc.type.dictionary.VarcharType;
import com.caldazo.persist.Sale;
import com.caldazo.persist.uid.HighLowData;
import com.caldazo.persist.uid.HighLowGenerator;
import com.caldazo.persist.uid.KeyGenerator;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Date;
import org.junit.Test;

public class SpoolerTest {

    /** The spooler's settings, as a caller sets them. */
    static class SaleParams extends SpoolerParams {
        SaleParams() {
            sessionFile = "persist/spooler-session.xml";
            // With a threshold of 10, the 25 beans below fill two batches and leave 5.
            batchThreshold = 10;
            flushSleep = 100;
            recoveryAttempts = 1;
            recoverySleep = 100;
        }
    }

    static Sale sale(String shop) {
        Sale sale = new Sale();
        sale.setShop(shop);
        sale.setSold(new Date());
        sale.setQuantity(3);
        // 9000000000 is above the int maximum 2147483647, so the BIGINT column is exercised. 2.25
        // is exact in binary, so the SQL equality on WEIGHT holds.
        sale.setTicket(9000000000L);
        sale.setWeight(2.25);
        sale.setAmount(new BigDecimal("1234"));
        return sale;
    }

    static int count(Spooler spooler, String where) throws Exception {
        GenericPoolConnection connection = spooler.getConnection();
        try (ResultSet rows = connection.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM SALE " + where)) {
            rows.next();
            return rows.getInt(1);
        } finally {
            // The pooled connection is released even when the query fails.
            connection.release();
        }
    }

    /** Registers a statement of the SALE table, as a caller may once the spooler runs. */
    static SpoolerContext context(Spooler spooler, String sql, TypeDescriptor... types) {
        SpoolerContext context = new SpoolerContext(spooler.getRelation("SALE"), SpoolerContext.PREPARED_STATEMENT);
        context.setInsertPreparedStatementStr(sql);
        context.setInsertPreparedStatementTypes(types);
        // The returned context is the one whose identifier the calls below use.
        return spooler.registerPersistenceContext(context);
    }

    @Test
    public void spoolsBeansInBatchesAndDropsThoseMissingAMandatoryField() throws Exception {
        Spooler spooler = new Spooler("sales", new SaleParams());
        Relation relation = new Relation("SALE", "Sale");
        relation.add(new FieldDescriptor("PKUID", VarcharType.getVarcharType(), 40, true));
        relation.add(new FieldDescriptor("SHOP", VarcharType.getVarcharType(), 20, true));
        relation.add(new FieldDescriptor("SOLD", TypeDescriptor.TIMESTAMP, 0, false));
        relation.add(new FieldDescriptor("QUANTITY", TypeDescriptor.forName("INTEGER"), 0, false));
        relation.add(new FieldDescriptor("TICKET", TypeDescriptor.forName("BIGINT"), 0, false));
        relation.add(new FieldDescriptor("WEIGHT", TypeDescriptor.forName("DOUBLE"), 0, false));
        relation.add(new FieldDescriptor("AMOUNT", TypeDescriptor.forName("DECIMAL"), 10, false));
        System.setProperty("autoCreateDbSchema", "true");
        try {
            spooler.addRelation(relation);
        } finally {
            // The property is cleared so it does not outlast schema creation.
            System.clearProperty("autoCreateDbSchema");
        }
        KeyGenerator keys = new HighLowGenerator(() -> new HighLowData(7, 0));
        SpoolerHandler handler = new SpoolerMap(spooler, keys).register(Sale.class, "SALE");
        SpoolerHandler direct = new SpoolerMap(spooler, keys).registerDirect(Sale.class, "SALE");
        spooler.start();

        Sale last = null;
        for (int i = 0; i < 25; i++) {
            handler.persist(last = sale("Lyon"));
        }
        // two batches go when full, the flusher sends the rest
        long until = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds, checking every 50 ms, for the flusher to write the last rows.
        while (count(spooler, "") < 25 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(25, count(spooler, ""));
        assertEquals(1, count(spooler, "WHERE SHOP = 'Lyon' AND PKUID = '" + last.getPKUID() + "'"));

        direct.persistDirect(sale("Nice"));
        // SHOP is a mandatory field and this bean's shop is null, so it is dropped. Only the Nice
        // bean adds a row, making 26.
        handler.persist(sale(null));
        spooler.flush();
        spooler.commit();

        // statements registered after start(): one takes rows, one runs directly
        SpoolerContext late = context(spooler, "INSERT INTO SALE (PKUID, SHOP) VALUES (?, ?)", VarcharType.getVarcharType(), VarcharType.getVarcharType());
        SpoolerContext drop = context(spooler, "DELETE FROM SALE WHERE SHOP = 'Late'");
        spooler.persistPrepared(late.getIdentifier(), new Object[] {"7:late", "Late"});
        spooler.commit();
        assertEquals(1, count(spooler, "WHERE SHOP = 'Late'"));
        spooler.executeDirect(drop.getIdentifier(), drop.getInsertPreparedStatementStr());
        spooler.commit();
        assertEquals(0, count(spooler, "WHERE SHOP = 'Late'"));
        spooler.close();
        // The total of 26 is the 25 Lyon beans plus the Nice one, since the 7:late row was
        // deleted.
        assertEquals(26, count(spooler, ""));
        assertEquals(26, count(spooler, "WHERE PKUID LIKE '7:%' AND SOLD IS NOT NULL"
            + " AND QUANTITY = 3 AND TICKET = 9000000000 AND WEIGHT = 2.25 AND AMOUNT = 1234"));
        assertTrue(last.getPKUID().toString().startsWith("7:"));
    }
}
