/*
 * Runs one account scenario once for each session file, through a persistent session built with
 * the shared mapping. Each run goes through four transactions. The first inserts, flushes, finds
 * and updates, then commits. The second deletes and updates, then rolls back. The third commits an
 * update, and the fourth deletes. Between transactions the test reads back balances and lookups to
 * show what was kept. The insert helper is also used by OrderedPreparedBatchPeerTest in the same
 * package.
 */
package com.caldazo.db.persist.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldazo.db.persist.Account;
import com.caldazo.db.persist.config.Configuration;
import com.caldazo.db.persist.session.persistent.PersistentSession;
import com.caldazo.transaction.common.Transaction;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Each peer kind named in a session file's peerfactory, through a persistent session. */
@RunWith(Parameterized.class)
public class PersistentPeerTest {

    /**
     * The name pattern labels each run with its session file, so a failure shows which peer setup
     * broke.
     */
    @Parameters(name = "{0}")
    public static List<String> sessionFiles() {
        return Arrays.asList("db/batch.xml", "db/dynamic.xml", "db/prepared.xml", "db/preparedbatch.xml");
    }

    /**
     * JUnit sets this public field from the parameter at index 0 on each new instance before the
     * test runs.
     */
    @Parameter
    public String sessionFile;

    /**
     * Package-private and static so other tests in the package can share it; it returns the
     * account so callers can read its id and change it later.
     */
    static Account insert(PersistentSession session, String owner, long balance) throws Exception {
        Account account = new Account();
        account.setOwner(owner);
        account.setBalance(balance);
        session.insert(account);
        return account;
    }

    @Test
    public void accountsAreStoredFoundAndRemoved() throws Exception {
        PersistentSession session = new Configuration(sessionFile, "db/mapping.xml").buildPersistentSessionFactory().makeSession();
        Transaction tx = session.beginTransaction();
        Account ann = insert(session, "ann", 10);
        Account bob = insert(session, "bob", 3);
        // The find that follows runs in the same transaction and relies on the pending inserts
        // having been flushed to the database first.
        session.flush();
        assertTrue(session.find(Account.class, "ByOwner", new Object[] {"bob"}).next());
        ann.setBalance(30);
        session.update(ann);
        tx.commit();

        tx = session.beginTransaction();
        assertEquals(30, ((Account) session.get(Account.class, ann.getId())).getBalance());
        // getNext(5) asks for up to five matches; only bob's account should come back, with the id
        // it got at insert.
        Object[] found = session.findPersistents(Account.class, "ByOwner", new Object[] {"bob"}).getNext(5);
        assertEquals(1, found.length);
        assertEquals(bob.getId(), ((Account) found[0]).getId());
        // Both this delete and the balance of 99 are rolled back, so ann still reads 30
        // afterwards.
        session.delete(Account.class, "Poorer", new Object[] {5});
        ann.setBalance(99);
        session.update(ann);
        tx.rollback();

        tx = session.beginTransaction();
        bob.setBalance(4);
        session.update(bob);
        tx.commit();
        // The earlier rollback left ann at the committed 30, while bob's change to 4 in this
        // transaction was committed.
        assertEquals(30, ((Account) session.get(Account.class, ann.getId())).getBalance());
        assertEquals(4, ((Account) session.get(Account.class, bob.getId())).getBalance());

        tx = session.beginTransaction();
        // Bob's balance is 4 at this point, and after the commit the lookup by owner expects no
        // bob; ann is removed by object.
        session.delete(Account.class, "Poorer", new Object[] {5});
        session.delete(ann);
        tx.commit();
        assertFalse(session.find(Account.class, "ByOwner", new Object[] {"bob"}).next());
        assertNull(session.get(Account.class, ann.getId()));
        session.close();
    }
}
