/*
 * Checks create, find, modify and delete through persistence sessions of the default batch peer,
 * each test on a builder that the @Before method opens and the @After method closes. Sessions come
 * from session() with an UnsyncLockFactory. saved() writes items in a session of its own, and the
 * tests then read the table back with Shop.count or look the items up again. Because saved()
 * prices each item at its position plus one, pen, ink, nib and cap cost 1, 2, 3 and 4, and the
 * expected counts below rest on that.
 */
package com.caldazo.persist.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.persist.Item;
import com.caldazo.persist.Shop;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.filter.FilterBuilder;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.lock.UnsyncLockFactory;
import com.caldazo.persist.relational.NamedContentFinder;
import com.caldazo.persist.relational.filter.FilterSQLBuilder;
import com.caldazo.persist.util.PersistentContent;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Create, find, modify and delete through sessions of the default batch peer. */
public class UnsyncSessionTest {

    GenericSessionBuilder builder;
    Relation relation;

    @Before
    public void open() throws Exception {
        builder = Shop.open();
        relation = builder.getPersistentMapping().lookupRelation("item");
    }

    @After
    public void close() {
        builder.close();
    }

    Session session() throws Exception {
        return builder.getPersistenceSession(new UnsyncLockFactory());
    }

    /** Creates items in a session of their own, saved and released. */
    Item[] saved(String... names) throws Exception {
        Session session = session();
        Item[] items = new Item[names.length];
        for (int i = 0; i < names.length; i++) {
            // Price is position plus one: for pen, ink and nib the prices are 1, 2 and 3.
            items[i] = (Item) session.create("item", Shop.item(names[i], i + 1));
        }
        session.save();
        session.release();
        return items;
    }

    FilterBuilder filter() throws Exception {
        return new FilterSQLBuilder(relation).filter();
    }

    @Test
    public void createdItemsAreInsertedAtSave() throws Exception {
        Session session = session();
        Item pen = (Item) session.create("item", Shop.item("pen", 3));
        Item ink = (Item) session.create("item", Shop.item("ink", 7));
        // Nothing reaches the table before save.
        assertEquals(0, Shop.count(builder, "1 = 1"));
        session.save();
        session.release();
        // After save the key and BKUID hold the same value, of the form digits, colon, digits.
        assertEquals(pen.getPKUID(), pen.getBKUID());
        assertTrue(String.valueOf(pen.getPKUID()).matches("\\d+:\\d+"));
        assertEquals(1, Shop.count(builder, "PKUID = '" + pen.getPKUID() + "' AND NAME = 'pen' AND PRICE = 3"));
        assertEquals(1, Shop.count(builder, "PKUID = '" + ink.getPKUID() + "' AND NAME = 'ink' AND PRICE = 7"));
    }

    @Test
    public void findsAllByFilterByKeyAndReloads() throws Exception {
        Item[] items = saved("pen", "ink", "nib");
        Session session = session();
        assertEquals(3, session.find("item").size());
        // Prices are 1, 2 and 3, so PRICE > 2 matches only nib.
        assertEquals(Arrays.asList(items[2]), session.find("item", filter().field("PRICE").greaterThan(2).end()));

        FilterExpression byName = filter().field("NAME").equal("?").end();
        // The ? takes its value from the NAME of this content, ink.
        byName.setParameterFinder(new NamedContentFinder(Shop.item("ink", 0)));
        assertEquals(Arrays.asList(items[1]), session.find("item", byName));

        // A find by key returns the very object created earlier, not a copy.
        assertSame(items[0], session.findByPK("item", items[0].getPKUID()));
        PersistentContent key = new PersistentContent();
        key.put("PKUID", items[1].getPKUID());
        assertSame(items[1], session.findByPK("item", key));

        GenericSessionBuilder other = Shop.open(new GenericSessionBuilder(Shop.SESSION));
        saved("pen");
        Session fresh = other.getPersistenceSession(new UnsyncLockFactory());
        fresh.reload("item");
        assertEquals(1, other.getServer().lookup("item").size());
        // The second builder is closed here because the @After method closes only the first.
        other.close();
    }

    @Test
    public void modifyIsSavedAndAbortLeavesRowAndObject() throws Exception {
        Item pen = saved("pen")[0];
        Session session = session();
        session.modify("item", pen.getPKUID(), Shop.item("pen", 4));
        session.save();
        session.release();
        // Modify changes the cached object, so pen itself now has price 4.
        assertEquals(4, pen.getPrice());
        assertEquals(1, Shop.count(builder, "PRICE = 4"));

        session.modify("item", pen.getPKUID(), Shop.item("pen", 9));
        assertEquals(9, pen.getPrice());
        // Abort undoes the unsaved change to price 9 on the object, back to the saved 4, clears
        // its dirty flag, and writes nothing to the table.
        session.abort();
        session.release();
        assertEquals(4, pen.getPrice());
        assertEquals(1, Shop.count(builder, "PRICE = 4"));
        assertTrue(!pen.isDirty());
    }

    @Test
    public void deletesByKeyByContentAndByFilter() throws Exception {
        Item[] items = saved("pen", "ink", "nib", "cap");
        Session session = session();
        // Three delete forms: by key value, by content holding the key, and by filter. Together
        // they remove pen, ink and nib, leaving cap.
        session.delete("item", items[0].getPKUID());
        PersistentContent key = new PersistentContent();
        key.put("PKUID", items[1].getPKUID());
        session.delete("item", key);
        session.delete("item", filter().field("NAME").equal("nib").end());
        session.save();
        session.release();
        assertEquals(1, Shop.count(builder, "1 = 1"));
        assertEquals(1, Shop.count(builder, "NAME = 'cap'"));
        // The released session finds no object for the deleted key.
        assertNull(session.findByPK("item", items[0].getPKUID()));
    }

    @Test
    public void aDeletedNewItemIsNotInsertedAndAModifiedDeletedItemIsUpdated() throws Exception {
        Item pen = saved("pen")[0];
        Session session = session();
        Item ink = (Item) session.create("item", Shop.item("ink", 2));
        // A new item deleted before save gets no insert. The deleted pen, modified afterwards, is
        // written as an update to price 5, so its row remains.
        session.delete("item", ink.getPKUID());
        session.delete("item", pen.getPKUID());
        session.modify("item", pen.getPKUID(), Shop.item("pen", 5));
        session.save();
        session.release();
        assertEquals(0, Shop.count(builder, "NAME = 'ink'"));
        assertEquals(1, Shop.count(builder, "NAME = 'pen' AND PRICE = 5"));
    }

    @Test
    public void filterOperatorsSelectTheirRows() throws Exception {
        Item[] items = saved("pen", "ink", "nib", "cap");
        Session session = session();
        // With prices pen 1, ink 2, nib 3 and cap 4: BETWEEN 2 AND 3 gives ink and nib, not 2
        // gives three items, and LIKE %i% gives ink and nib. PRICE <= 1 OR cap gives pen and cap,
        // no item has CREATED set, the maximum is cap's 4 and the minimum is pen's 1.
        assertEquals(2, session.find("item", filter().field("PRICE").between(2, 3).end()).size());
        assertEquals(3, session.find("item", filter().field("PRICE").notEqual(2).end()).size());
        assertEquals(2, session.find("item", filter().field("NAME").in(Arrays.asList("pen", "cap")).end()).size());
        assertEquals(2, session.find("item", filter().field("NAME").like("%i%").end()).size());
        assertEquals(2, session.find("item", filter().field("PRICE").lessThanEqual(1).or().field("NAME").equal("cap").end()).size());
        assertEquals(4, session.find("item", filter().field("CREATED").isNull().end()).size());
        assertEquals(1, session.find("item", filter().field("PRICE").equal().maximum("PRICE").end()).size());
        assertEquals(Arrays.asList(items[0]), session.find("item", filter().field("PRICE").equal().minimum("PRICE").end()));
    }
}
