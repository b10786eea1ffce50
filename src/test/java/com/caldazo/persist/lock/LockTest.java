/*
 * Builds one server from the builder's mapping and a pool of two peers, then opens one
 * synchronised and one unsynchronised session on it. The test checks three things. A modify takes
 * a lock on an item. Another session's modify of that item is refused with
 * LockNotGrantedException. Once the first session saves and releases, the lock is free and the
 * second session's modify is stored.
 */
package com.caldazo.persist.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.caldazo.persist.Item;
import com.caldazo.persist.Shop;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.server.PersistentServerFactory;
import com.caldazo.persist.server.Server;
import com.caldazo.persist.session.Session;
import com.caldazo.persist.session.SyncSession;
import com.caldazo.persist.session.SyncSessionFactory;
import com.caldazo.persist.session.UnsyncSessionFactory;
import org.junit.Test;

/** Locks between sessions, and the session and server factories. */
public class LockTest {

    @Test
    public void anItemLockedByOneSessionIsRefusedToAnother() throws Exception {
        GenericSessionBuilder builder = Shop.open();
        // The peer pool holds two peers made by the builder's own peer factory for its database
        // session and mapping.
        Server server = new PersistentServerFactory(builder.getPersistentMapping(),
            builder.getPersistentPeerPool(2, builder.getPersistentPeerFactory(builder.getDatabaseSession(), builder.getPersistentMapping())))
            .getServer();
        Session first = new SyncSessionFactory(new SyncLockFactory(), server).getSession();
        Session second = new UnsyncSessionFactory(new UnsyncLockFactory(), server).getSession();
        // The synchronised factory hands out a SyncSession, while both sessions share one server.
        assertEquals(SyncSession.class, first.getClass());

        Item pen = (Item) first.create("item", Shop.item("pen", 1));
        first.save();
        first.release();
        // After the create was saved and released, this modify takes the lock on pen and holds it
        // until the next release.
        first.modify("item", pen.getPKUID(), Shop.item("pen", 2));
        try {
            // Pen is still locked by the first session, so this modify must be refused.
            second.modify("item", pen.getPKUID(), Shop.item("pen", 3));
            fail("a locked item was modified by another session");
        } catch (LockNotGrantedException expected) {
        }
        first.save();
        // Save and release free the lock, so the second session's modify goes through.
        first.release();
        second.modify("item", pen.getPKUID(), Shop.item("pen", 3));
        second.save();
        second.release();
        // Only the second session's price of 3 is stored.
        assertEquals(1, Shop.count(builder, "PRICE = 3"));
        builder.close();
    }
}
