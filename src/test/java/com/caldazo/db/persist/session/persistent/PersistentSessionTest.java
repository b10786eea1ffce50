/*
 * Uses one session from db/session.xml to check several things about Account. It checks that keys
 * come out consecutively, that an account with no owner is refused, and that a rolled-back update
 * is not stored. It also checks which notifications each Account object records.
 */
package com.caldazo.db.persist.session.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.db.persist.Account;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.config.Configuration;
import com.caldazo.transaction.common.Transaction;
import java.util.List;
import org.junit.Test;

public class PersistentSessionTest {

    @Test
    public void accountsAreKeyedValidatedStoredAndNotified() throws Exception {
        Configuration configuration = new Configuration("db/session.xml", "db/mapping.xml");
        PersistentSession session = configuration.buildPersistentSessionFactory().makeSession();
        Transaction tx = session.beginTransaction();
        Account ann = new Account();
        ann.setOwner("ann");
        ann.setBalance(10);
        session.insert(ann);
        Account bob = new Account();
        bob.setOwner("bob");
        session.insert(bob);
        // The second insert gets the next key, one above the first.
        assertEquals(ann.getId() + 1, bob.getId());
        try {
            // An account with no owner is refused with PersistenceException, and the transaction
            // can still commit ann and bob afterwards.
            session.insert(new Account());
            fail("an account with no owner was inserted");
        } catch (PersistenceException expected) {
        }
        tx.commit();

        tx = session.beginTransaction();
        ann.setBalance(20);
        session.update(ann);
        // Rolling back discards the balance of 20, so the read in the next transaction sees 10.
        tx.rollback();

        tx = session.beginTransaction();
        // get returns a separate object whose notified list starts with "load", unlike ann's list.
        Account read = (Account) session.get(Account.class, ann.getId());
        assertEquals("ann", read.getOwner());
        assertEquals(10, read.getBalance());
        session.delete(read);
        tx.commit();
        assertNull(session.get(Account.class, ann.getId()));
        // Ann's list holds "modify" even though that update was rolled back, so the notification
        // was not undone.
        assertEquals(List.of("save", "modify"), ann.notified);
        assertEquals(List.of("load", "delete"), read.notified);
        session.close();
    }
}
