/*
 * Checks that a session file and a mapping file load into the expected peer factory, transaction
 * factory and class descriptors. It also checks that parsing a mapping against a schema with no
 * matching table is refused with a ParsingException naming that table.
 */
package com.caldazo.db.persist.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.db.persist.Account;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.db.persist.peer.batch.BatchPeerFactory;
import com.caldazo.db.persist.transaction.GenericTransactionFactory;
import com.caldazo.db.persist.uid.HiLoKeyGenerator;
import com.caldazo.xml.common.ParsingException;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void sessionAndMappingFilesLoadIntoClassDescriptors() throws Exception {
        Configuration configuration = new Configuration("db/session.xml", "db/mapping.xml");
        assertTrue(configuration.peerFactory instanceof BatchPeerFactory);
        assertNotNull(configuration.peerFactory.getConnectionPool());
        assertTrue(configuration.transactionFactory instanceof GenericTransactionFactory);

        PersistentClassDescriptor descriptor = configuration.classDescriptors.lookupClassDescriptor(Account.class);
        assertEquals("ACCOUNT", descriptor.getRelation().getRelationName());
        // The generator is named by its class name, and isKeyGeneratorShared false means Account
        // does not use a shared generator.
        assertEquals(HiLoKeyGenerator.class.getName(), descriptor.getKeyGenerator());
        assertEquals(false, descriptor.isKeyGeneratorShared());
        assertEquals("ACCOUNT_NO", descriptor.getPKUIDProperty().getColumnName());
        // The property is found by its column name "owner", and its setter is named setOwner.
        PersistentProperty owner = (PersistentProperty) descriptor.lookupPropertiesByColumn("owner").get(0);
        assertEquals("owner", owner.getPropertyName());
        assertEquals("setOwner", owner.getSetter().getMethodName());
        assertEquals(3, descriptor.getDbColumnNumber());
        // The pool is closed so that the test leaves no connections open.
        configuration.getConnectionPool().close();
    }

    @Test
    public void aMappingOfAnUnknownTableIsRefused() throws Exception {
        // With only the session file, no classes are mapped and the schema comes from the database
        // alone.
        Configuration configuration = new Configuration("db/session.xml");
        String mapping = "<mapping><class name=\"" + Account.class.getName() + "\" table=\"NOWHERE\"/></mapping>";
        try {
            new com.caldazo.db.persist.config.mapping.MappingXMLReader(configuration.getSchema())
                .parse(new ByteArrayInputStream(mapping.getBytes()));
            fail("a class was mapped to a table the schema does not hold");
        } catch (ParsingException expected) {
            // The message has to name the missing table, NOWHERE.
            assertTrue(expected.getMessage(), expected.getMessage().contains("NOWHERE"));
        }
    }
}
