/*
 * Runs one create, find, modify and delete scenario once for each kind of peer factory. The
 * factory is chosen by an anonymous builder that overrides getPersistentPeerFactory, as a caller
 * would. Each parameter row holds a label, a Kind that builds the factory, and whether that kind
 * batches rows. The batched flag decides how many rows the test expects after save and before
 * saveBatch. The final counts are the same for every kind.
 */
package com.caldazo.persist.relational.peer;

import static org.junit.Assert.assertEquals;

import com.caldazo.jdbc.session.Session;
import com.caldazo.persist.Item;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.Shop;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.lock.UnsyncLockFactory;
import com.caldazo.persist.peer.PersistentPeerFactory;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.filter.FilterSQLBuilder;
import com.caldazo.persist.relational.peer.batch.BatchPeerFactory;
import com.caldazo.persist.relational.peer.dynamic.DynamicPeerFactory;
import com.caldazo.persist.relational.peer.prepared.OrderedPreparedBatchPeerFactory;
import com.caldazo.persist.relational.peer.prepared.PreparedBatchPeerFactory;
import com.caldazo.persist.relational.peer.prepared.PreparedPeerFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Each kind of peer, chosen as a caller does by overriding the builder's peer factory. */
@RunWith(Parameterized.class)
public class PeerFactoriesTest {

    /**
     * Has the same shape as the factory constructors taking a Session and a PersistentMapping, so
     * a constructor reference such as BatchPeerFactory::new can be used as a Kind.
     */
    interface Kind {
        PersistentPeerFactory make(Session session, PersistentMapping mapping) throws PersistenceException;
    }

    /** Orders the batched statements by their SQL, as a caller's comparator may. */
    static final Comparator BY_QUERY = (a, b) -> a.toString().compareTo(b.toString());

    @Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        // Each row is {label, Kind, batched}, passed in order to the constructor; the label only
        // names the run.
        return Arrays.asList(new Object[][] {
            {"batch", (Kind) BatchPeerFactory::new, false},
            {"dynamic", (Kind) DynamicPeerFactory::new, false},
            {"prepared", (Kind) PreparedPeerFactory::new, false},
            {"prepared batch", (Kind) PreparedBatchPeerFactory::new, true},
            {"ordered prepared batch", (Kind) (s, m) -> new OrderedPreparedBatchPeerFactory(s, m, BY_QUERY), true},
        });
    }

    final Kind kind;
    /** Whether rows wait in a batch until saveBatch() */
    final boolean batched;

    public PeerFactoriesTest(String name, Kind kind, boolean batched) {
        this.kind = kind;
        this.batched = batched;
    }

    @Test
    public void createFindModifyDelete() throws Exception {
        // The override makes the builder use this run's factory, and Shop.open registers the item
        // descriptor and empties ITEM.
        GenericSessionBuilder builder = Shop.open(new GenericSessionBuilder(Shop.SESSION) {
            public PersistentPeerFactory getPersistentPeerFactory(Session session, PersistentMapping mapping) throws PersistenceException {
                return kind.make(session, mapping);
            }
        });
        // Written in full because the imported Session is the JDBC session that the peer factories
        // take.
        com.caldazo.persist.session.Session session = builder.getPersistenceSession(new UnsyncLockFactory());
        Item pen = (Item) session.create("item", Shop.item("pen", 1));
        Item ink = (Item) session.create("item", Shop.item("ink", 2));
        session.create("item", Shop.item("nib", 3));
        session.save();
        // The prepared batch kinds hold the three inserts until saveBatch, so the table is still
        // empty; the other kinds have written all three at save.
        assertEquals(batched ? 0 : 3, Shop.count(builder, "1 = 1"));
        session.saveBatch();
        session.release();
        assertEquals(3, Shop.count(builder, "1 = 1"));

        FilterSQLBuilder filter = new FilterSQLBuilder(builder.getPersistentMapping().lookupRelation("item"));
        // Only ink has price 2, so the find returns a list that equals a list holding just ink.
        assertEquals(Arrays.asList(ink), session.find("item", filter.filter().field("PRICE").equal(2).end()));
        session.modify("item", pen.getPKUID(), Shop.item("pen", 5));
        session.delete("item", ink.getPKUID());
        // Deletes by filter rather than by key, removing nib.
        session.delete("item", filter.filter().field("NAME").equal("nib").end());
        session.save();
        // saveBatch runs any batched modify and deletes; for the unbatched kinds, save has already
        // written them.
        session.saveBatch();
        session.release();
        assertEquals(1, Shop.count(builder, "1 = 1"));
        // Pen is the only row left, with the price of 5 from the modify.
        assertEquals(1, Shop.count(builder, "NAME = 'pen' AND PRICE = 5"));
        builder.close();
    }
}
