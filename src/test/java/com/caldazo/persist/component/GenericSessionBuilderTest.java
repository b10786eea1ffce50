/*
 * readDescriptor parses the item metadata XML into a new MetaDataManager and returns its "item"
 * descriptor; Shop also uses it. The test registers that descriptor with a builder made without
 * the autoCreateDbSchema property and expects "Table not present". It then makes a builder with
 * the property set and expects the ITEM table with four columns and an ITEM_NAME index. A second
 * register is then expected to pass.
 */
package com.caldazo.persist.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolType;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.metadata.MetaDataManager;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.xml.metadata.MetaDataXMLReader;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import org.junit.Test;

public class GenericSessionBuilderTest {

    public static PersistentDescriptor readDescriptor() throws Exception {
        MetaDataManager registry = new MetaDataManager();
        // The leading slash makes the resource path start from the root of the class path.
        new MetaDataXMLReader(registry).parse(GenericSessionBuilderTest.class.getResourceAsStream("/persist/item-metadata.xml"));
        return registry.lookupMetaData("item");
    }

    @Test
    public void registerChecksTheTableAndCreatesItOnlyWhenAsked() throws Exception {
        PersistentDescriptor descriptor = readDescriptor();
        GenericSessionBuilder builder = new GenericSessionBuilder("persist/session.xml");
        try {
            builder.register(descriptor);
            fail("a missing table was not reported");
        } catch (PersistenceException expected) {
            // The message is passed as the assertion's text, so a failure shows what was reported
            // instead.
            assertTrue(expected.getMessage(), expected.getMessage().contains("Table not present"));
        } finally {
            builder.close();
        }

        // The property is cleared in finally right after the constructor and before register, yet
        // the table is still created, so the builder reads it during construction.
        System.setProperty("autoCreateDbSchema", "true");
        try {
            builder = new GenericSessionBuilder("persist/session.xml", "sa", 2);
        } finally {
            System.clearProperty("autoCreateDbSchema");
        }
        builder.register(descriptor);
        GenericPoolConnection connection = builder.getDatabaseSession().getConnection(PoolType.write);
        try {
            DatabaseMetaData metaData = connection.getConnection().getMetaData();
            // The table name is given in upper case, the form in which H2 reports unquoted names;
            // the null catalog and schema match any.
            ResultSet columns = metaData.getColumns(null, null, "ITEM", null);
            int count = 0;
            while (columns.next()) {
                count++;
            }
            assertEquals(4, count);
            ResultSet indexes = metaData.getIndexInfo(null, null, "ITEM", false, false);
            boolean found = false;
            while (indexes.next()) {
                // The index metadata returns one row per indexed column, and |= keeps found true
                // once ITEM_NAME has appeared.
                found |= "ITEM_NAME".equals(indexes.getString("INDEX_NAME"));
            }
            assertTrue("index ITEM_NAME", found);
        } finally {
            connection.release();
        }
        // Registering again once the table exists must not throw.
        builder.register(descriptor);
        builder.close();
    }
}
