/*
 * Registers extra descriptors on the shared ITEM table and checks two containers. For lightweight
 * items, creates, modifies and deletes are written at save. For the content container, create
 * returns null and rows are written only at save. Each test starts with Shop.open, which runs
 * Shop's static setup, registers the item descriptor and empties the table. Row counts are then
 * read with Shop.count through the builder's write connection.
 */
package com.caldazo.persist.lightweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldazo.persist.GenericPersistentFactory;
import com.caldazo.persist.PKUIDBusinessKeyGenerator;
import com.caldazo.persist.Shop;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.container.ContainerFactory;
import com.caldazo.persist.container.ContentContainerFactory;
import com.caldazo.persist.lightweight.container.LightContainerFactory;
import com.caldazo.persist.lock.UnsyncContentLockFactory;
import com.caldazo.persist.lock.UnsyncLockFactory;
import com.caldazo.persist.metadata.GenericPersistentDescriptor;
import com.caldazo.persist.session.Session;
import com.caldazo.persist.uid.HighLowGeneratorFactory;
import org.junit.Test;

/** Lightweight persistents, and the insert-only content sink. */
public class LightAndContentContainerTest {

    /**
     * Every descriptor built here maps LightItem onto the ITEM table with a container named after
     * it plus "s". It uses HighLowGeneratorFactory.FACTORYID, the factory that Shop's static block
     * registers, so keys come from the HiLo table.
     */
    static GenericPersistentDescriptor descriptor(String name, ContainerFactory containers) throws Exception {
        GenericPersistentDescriptor descriptor = new GenericPersistentDescriptor();
        descriptor.setPersistentName(name);
        descriptor.setPersistentClass(LightItem.class);
        descriptor.setPersistentFactory(new GenericPersistentFactory());
        descriptor.setContainerFactory(containers);
        descriptor.setContainerName(name + "s");
        descriptor.setBusinessKeyGenerator(new PKUIDBusinessKeyGenerator());
        descriptor.setKeyGeneratorFactoryID(HighLowGeneratorFactory.FACTORYID);
        descriptor.setPersistLocation("ITEM");
        return descriptor;
    }

    @Test
    public void lightItemsAreCreatedModifiedAndDeleted() throws Exception {
        GenericSessionBuilder builder = Shop.open();
        builder.register(descriptor("light", new LightContainerFactory()));
        Session session = builder.getPersistenceSession(new UnsyncLockFactory());
        LightItem pen = (LightItem) session.create("light", Shop.item("pen", 1));
        LightItem ink = (LightItem) session.create("light", Shop.item("ink", 2));
        // Save writes the two rows; release ends the unit of work before the count is read.
        session.save();
        session.release();
        assertEquals(2, Shop.count(builder, "1 = 1"));

        // Modify and delete address items by the PKUID given at create.
        session.modify("light", pen.getPKUID(), Shop.item("pen", 5));
        session.delete("light", ink.getPKUID());
        session.save();
        session.release();
        // Pen now has price 5, and ink's row is gone.
        assertEquals(1, Shop.count(builder, "NAME = 'pen' AND PRICE = 5"));
        assertEquals(0, Shop.count(builder, "NAME = 'ink'"));
        builder.close();
    }

    @Test
    public void contentsAreInsertedAtSave() throws Exception {
        GenericSessionBuilder builder = Shop.open();
        builder.register(descriptor("content", new ContentContainerFactory()));
        Session session = builder.getPersistenceSession(new UnsyncContentLockFactory());
        // The content container returns no object from create.
        assertNull(session.create("content", Shop.item("pen", 1)));
        session.create("content", Shop.item("ink", 2));
        // Nothing is written before save, so the table is still empty.
        assertEquals(0, Shop.count(builder, "1 = 1"));
        session.save();
        session.release();
        // Both rows are inserted at save with a PKUID filled in.
        assertEquals(2, Shop.count(builder, "PKUID IS NOT NULL"));
        // A second save inserts nothing more, so the contents from the first save are not written
        // twice.
        session.save();
        assertEquals(2, Shop.count(builder, "1 = 1"));
        builder.close();
    }
}
