/*
 * Checks that a named query fills each value in by its column's type and keeps the literals
 * already written in the query.
 */
package com.caldazo.db.persist.peer;

import static org.junit.Assert.assertEquals;

import com.caldazo.db.persist.Account;
import com.caldazo.db.persist.config.Configuration;
import com.caldazo.db.persist.session.persistent.PersistentSession;
import com.caldazo.transaction.common.Transaction;
import org.junit.Test;

public class NamedQueryTest {

    /** Each value is written as a literal of its attribute's column, in the attribute's place; the query's own literals stay. */
    @Test
    public void valuesAreFormattedByTheTypeOfTheirColumn() throws Exception {
        PersistentSession session = new Configuration("db/batch.xml", "db/mapping.xml").buildPersistentSessionFactory().makeSession();
        Transaction tx = session.beginTransaction();
        Account rich = PersistentPeerTest.insert(session, "O'Hara", 10);
        // Two accounts share the owner O'Hara, whose apostrophe has to survive being written as a
        // literal.
        PersistentPeerTest.insert(session, "O'Hara", 2);
        tx.commit();
        // With threshold 5, only the account inserted with 10 is expected, not the one inserted
        // with 2.
        Object[] found = session.findPersistents(Account.class, "ByOwnerAbove", new Object[] {5, "O'Hara"}).getNext(5);
        assertEquals(1, found.length);
        assertEquals(rich.getId(), ((Account) found[0]).getId());
        // This query takes only the threshold; a count of one shows that its own owner literal was
        // kept.
        assertEquals(1, session.findPersistents(Account.class, "OHarasAbove", new Object[] {5}).getNext(5).length);
        session.close();
    }
}
