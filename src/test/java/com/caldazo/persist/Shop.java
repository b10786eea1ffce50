package com.caldazo.persist;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolType;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.component.GenericSessionBuilderTest;
import com.caldazo.persist.component.HighLowDataMediator;
import com.caldazo.persist.uid.HighLowGeneratorFactory;
import com.caldazo.persist.uid.KeyGeneratorFactoryRegistry;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.PersistentContent;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The ITEM table of the shop database, as a caller sets it up: HIGH/LOW keys
 * from the HiLo table, the item descriptor registered, the table emptied.
 */
public final class Shop {

    public static final String SESSION = "persist/shop.xml";

    private Shop() {
    }

    /** Registers the key generator factory and creates the table, once. */
    static {
        // Runs once per class load. The HIGH/LOW factory must be registered before any builder
        // resolves an item's key generator.
        try {
            KeyGeneratorFactoryRegistry.getKeyGeneratorFactoryRegistry().register(new HighLowGeneratorFactory(new HighLowDataMediator()));
            // Set only while this first builder is made, which creates ITEM. The finally clears it
            // so later builders report a missing table instead.
            System.setProperty("autoCreateDbSchema", "true");
            GenericSessionBuilder builder = new GenericSessionBuilder(SESSION);
            builder.register(GenericSessionBuilderTest.readDescriptor());
            builder.close();
        } catch (Exception e) {
            // A failure here makes every later use of Shop fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        } finally {
            System.clearProperty("autoCreateDbSchema");
        }
    }

    /** Registers the item descriptor with the builder and empties the table. */
    public static GenericSessionBuilder open(GenericSessionBuilder builder) throws Exception {
        builder.register(GenericSessionBuilderTest.readDescriptor());
        // Emptying ITEM lets every count assertion start from zero rows.
        query(builder, "DELETE FROM ITEM");
        return builder;
    }

    public static GenericSessionBuilder open() throws Exception {
        return open(new GenericSessionBuilder(SESSION));
    }

    /** Runs an update, or a query whose first column of its first row it returns. */
    public static Object query(GenericSessionBuilder builder, String sql) throws Exception {
        GenericPoolConnection connection = builder.getDatabaseSession().getConnection(PoolType.write);
        try (Statement statement = connection.getConnection().createStatement()) {
            // execute is false for an update, which is committed here. Query results are only
            // read.
            if (!statement.execute(sql)) {
                connection.commit();
                return null;
            }
            ResultSet results = statement.getResultSet();
            // Returns null both for an update and for an empty result.
            return results.next() ? results.getObject(1) : null;
        } finally {
            // Releases the connection even when the statement throws.
            connection.release();
        }
    }

    public static int count(GenericSessionBuilder builder, String where) throws Exception {
        // where is pasted into the SQL as it stands. Use "1 = 1" to count every row.
        return ((Number) query(builder, "SELECT COUNT(*) FROM ITEM WHERE " + where)).intValue();
    }

    public static Content item(String name, int price) {
        PersistentContent content = new PersistentContent();
        content.put("NAME", name);
        // NAME and PRICE are the column names Item reads back.
        content.put("PRICE", price);
        return content;
    }
}
