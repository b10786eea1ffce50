/*
 * Checks that a batch peer given a comparator sends its statements in that comparator's order. The
 * factory override puts OrderedPreparedBatchPeerFactory with DELETES_FIRST into the session
 * builder. A unique index on NAME then makes the second batch fail unless each delete of a name
 * runs before the insert that reuses it. DELETES_FIRST keys each statement on whether its text
 * does not start with DELETE, so a delete maps to false and an insert to true, and false sorts
 * first.
 */
package com.caldazo.persist.relational.peer.prepared;

import static org.junit.Assert.assertEquals;

import com.caldazo.jdbc.session.Session;
import com.caldazo.persist.Item;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.Shop;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.lock.UnsyncLockFactory;
import com.caldazo.persist.peer.PersistentPeerFactory;
import com.caldazo.persist.relational.PersistentMapping;
import java.util.Comparator;
import org.junit.Test;

public class OrderedPreparedBatchPeerTest {

    /** Sends the batched deletes before the other statements. */
    static final Comparator DELETES_FIRST = Comparator.comparing(procedure -> !procedure.toString().startsWith("DELETE"));

    @Test
    public void aSecondBatchIsSentInTheComparatorsOrder() throws Exception {
        GenericSessionBuilder builder = Shop.open(new GenericSessionBuilder(Shop.SESSION) {
            public PersistentPeerFactory getPersistentPeerFactory(Session session, PersistentMapping mapping) throws PersistenceException {
                return new OrderedPreparedBatchPeerFactory(session, mapping, DELETES_FIRST);
            }
        });
        // Without this index, inserts sent ahead of their deletes would still pass, and the order
        // would go untested.
        Shop.query(builder, "CREATE UNIQUE INDEX ITEM_LABEL ON ITEM(NAME)");
        try {
            com.caldazo.persist.session.Session session = builder.getPersistenceSession(new UnsyncLockFactory());
            String[] labels = {"a", "b", "c", "d", "e", "f"};
            Item[] items = new Item[labels.length];
            for (int i = 0; i < labels.length; i++) {
                items[i] = (Item) session.create("item", Shop.item(labels[i], 1));
            }
            session.save();
            session.saveBatch();
            session.release();

            // Items a to d are deleted and recreated under the same names at price 2.
            for (int i = 0; i < 4; i++) {
                session.delete("item", items[i].getPKUID());
                session.create("item", Shop.item(labels[i], 2));
            }
            session.save();
            session.saveBatch();
            session.release();
            // Six rows: e and f from the first batch plus the four replacements, which alone have
            // price 2.
            assertEquals(6, Shop.count(builder, "1 = 1"));
            assertEquals(4, Shop.count(builder, "PRICE = 2"));
        } finally {
            Shop.query(builder, "DROP INDEX ITEM_LABEL");
            builder.close();
        }
    }
}
