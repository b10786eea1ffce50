/*
 * Checks that a caller-supplied order still leaves a transaction's batched work correct.
 * DeletesFirst builds an OrderedPreparedBatchPeer from the factory's connection and class
 * descriptors plus a comparator. The test opens a session from db/ordered.xml, queues an insert
 * and a delete in one transaction, commits, and expects the inserted account to be found.
 */
package com.caldazo.db.persist.peer;

import static org.junit.Assert.assertTrue;

import com.caldazo.db.jdbc.procedure.BatchPreparedUpdateProcedure;
import com.caldazo.db.persist.Account;
import com.caldazo.db.persist.config.Configuration;
import com.caldazo.db.persist.peer.prepared.OrderedPreparedBatchPeer;
import com.caldazo.db.persist.peer.prepared.PreparedBatchPeerFactory;
import com.caldazo.db.persist.session.persistent.PersistentSession;
import com.caldazo.transaction.common.Transaction;
import java.util.Comparator;
import org.junit.Test;

public class OrderedPreparedBatchPeerTest {

    /** A caller's peer factory: its batches run their deletes before their inserts. */
    public static class DeletesFirst extends PreparedBatchPeerFactory {
        public PersistentPeer getPersistentPeer() throws PeerException {
            // Comparator.comparing on a Boolean key sorts false before true, so a procedure whose
            // query starts with "DELETE" (key false) runs before an INSERT (key true). The
            // comparator is raw, so each element is cast to BatchPreparedUpdateProcedure to read
            // its query.
            Comparator deletesFirst = Comparator.comparing(
                procedure -> !((BatchPreparedUpdateProcedure) procedure).getQuery().startsWith("DELETE"));
            return new OrderedPreparedBatchPeer(getGenericConnection(), classDescriptors, deletesFirst);
        }
    }

    @Test
    public void theComparatorOrdersTheBatch() throws Exception {
        PersistentSession session = new Configuration("db/ordered.xml", "db/mapping.xml").buildPersistentSessionFactory().makeSession();
        Transaction tx = session.beginTransaction();
        PersistentPeerTest.insert(session, "carl", 1);
        // The delete is queued after the insert in the same transaction, so whether carl is still
        // found after commit depends on the order in which the batch runs them.
        session.delete(Account.class, "Poorer", new Object[] {5});
        tx.commit();
        assertTrue(session.find(Account.class, "ByOwner", new Object[] {"carl"}).next());
        session.close();
    }
}
