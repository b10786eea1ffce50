/*
 * Runs two separate persistence APIs one after the other and prints what each step left behind. In
 * the first, the key generator factory is registered globally before the builder exists, the
 * "article" descriptor is parsed and registered before a session is taken, and each batch of
 * create, modify or delete calls is followed by save and then release. In the second, a
 * Configuration built from a session file and a mapping file makes a PersistentSession, and a
 * customer is inserted under a transaction. The customer is then read back by the id the insert
 * gave it.
 */
package com.caldazo.examples;

import com.caldazo.db.persist.config.Configuration;
import com.caldazo.db.persist.session.persistent.PersistentSession;
import com.caldazo.persist.BasePersistent;
import com.caldazo.persist.component.GenericSessionBuilder;
import com.caldazo.persist.component.HighLowDataMediator;
import com.caldazo.persist.lock.UnsyncLockFactory;
import com.caldazo.persist.metadata.MetaDataManager;
import com.caldazo.persist.relational.filter.FilterSQLBuilder;
import com.caldazo.persist.session.Session;
import com.caldazo.persist.uid.HighLowGeneratorFactory;
import com.caldazo.persist.uid.KeyGeneratorFactoryRegistry;
import com.caldazo.persist.util.PersistentContent;
import com.caldazo.persist.xml.metadata.MetaDataXMLReader;
import com.caldazo.transaction.common.Transaction;
import java.util.Iterator;

/**
 * Stores articles in an in-memory H2 database: creates two, finds them with
 * a filter, modifies one and deletes the other, and prints each step. Then
 * stores a customer through the older generation's configuration.
 */
public class ShopExample {

    /** A persistent article: its fields are read through its state. */
    public static class Article extends BasePersistent {
        public String toString() {
            // Reads back the same NAME and PRICE keys that article() puts into the content.
            return get("NAME") + " at " + get("PRICE") + " (" + getPKUID() + ")";
        }
    }

    /** A customer, mapped by customer-mapping.xml. */
    public static class Customer {
        private long id;
        private String name;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Builds the field values of one article, keyed by the names toString reads; PersistentContent
     * keeps them in the order put, NAME before PRICE.
     */
    static PersistentContent article(String name, int price) {
        PersistentContent content = new PersistentContent();
        content.put("NAME", name);
        content.put("PRICE", price);
        return content;
    }

    public static void main(String[] args) throws Exception {
        // The table is created when missing; keys come from the HiLo table.
        System.setProperty("autoCreateDbSchema", "true");
        // Registered on the shared registry before the builder and its sessions are made, so that
        // it is in place when articles are created.
        KeyGeneratorFactoryRegistry.getKeyGeneratorFactoryRegistry().register(new HighLowGeneratorFactory(new HighLowDataMediator()));

        GenericSessionBuilder builder = new GenericSessionBuilder("shop-session.xml");
        MetaDataManager descriptors = new MetaDataManager();
        // getResourceAsStream gives null if the resource is not on the classpath.
        new MetaDataXMLReader(descriptors).parse(ShopExample.class.getResourceAsStream("/shop-metadata.xml"));
        // Only the "article" descriptor is handed to the builder; session calls use that same
        // name.
        builder.register(descriptors.lookupMetaData("article"));
        System.out.println("Registered article on table ARTICLE");

        Session session = builder.getPersistenceSession(new UnsyncLockFactory());
        Article pen = (Article) session.create("article", article("pen", 3));
        Article ink = (Article) session.create("article", article("ink", 7));
        // The two creates are saved together and only then released; pen and ink are printed after
        // the release.
        session.save();
        session.release();
        System.out.println("Created " + pen + " and " + ink);

        // The filter is bound to the relation the builder mapped for "article", so its field names
        // are that relation's columns.
        FilterSQLBuilder filter = new FilterSQLBuilder(builder.getPersistentMapping().lookupRelation("article"));
        // With PRICE below 10, both pen at 3 and ink at 7 match.
        for (Iterator found = session.find("article", filter.filter().field("PRICE").lessThan(10).end()).iterator(); found.hasNext();) {
            System.out.println("Found " + found.next());
        }

        // Pen is addressed by its key and given a new PRICE of 4, which still matches the earlier
        // filter.
        session.modify("article", pen.getPKUID(), article("pen", 4));
        session.delete("article", ink.getPKUID());
        session.save();
        session.release();
        System.out.println("Modified " + pen + ", deleted ink");
        System.out.println("Now stored: " + session.find("article"));
        builder.close();

        // Uses the same session-file plus mapping-file construction as the library's tests.
        Configuration configuration = new Configuration("customer-session.xml", "customer-mapping.xml");
        PersistentSession customers = configuration.buildPersistentSessionFactory().makeSession();
        Transaction transaction = customers.beginTransaction();
        Customer ann = new Customer();
        ann.setName("Ann");
        // If the mapping gives Customer a key generator, insert sets the generated key through
        // setId before the row is written, so getId below returns it.
        customers.insert(ann);
        // The insert is committed before the lookup below.
        transaction.commit();
        Customer read = (Customer) customers.get(Customer.class, ann.getId());
        System.out.println("Stored customer " + read.getName() + " (" + read.getId() + ")");
        // Releases the session's transaction and closes its peer.
        customers.close();
    }
}
