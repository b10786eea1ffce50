/*
 * Drives GenericTransaction against a peer that records each call it gets, so each test can assert
 * the exact sequence. The tests check three things. A commit calls prepare before commit. A failed
 * prepare rolls back and ends the transaction, so a later commit is refused. A release of an open
 * transaction rolls it back, and the transaction can still be committed afterwards.
 */
package com.caldazo.db.persist.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.caldazo.db.persist.peer.TransactionalPeer;
import com.caldazo.transaction.common.TransactionException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class GenericTransactionTest {

    /** A peer as a caller's store gives it: it records the calls it gets. */
    static class RecordingPeer implements TransactionalPeer {
        final List<String> calls = new ArrayList<>();
        /**
         * When set, prepare records its call and then throws, to test what commit does on a
         * refused prepare.
         */
        boolean failPrepare;

        public void begin() { calls.add("begin"); }
        public void prepare() throws TransactionException {
            calls.add("prepare");
            if (failPrepare) {
                throw new TransactionException("prepare refused");
            }
        }
        public void commit() { calls.add("commit"); }
        public void rollback() { calls.add("rollback"); }
        public void release() { calls.add("release"); }
        public void close() { calls.add("close"); }
    }

    @Test
    public void commitPreparesThenCommitsAndReleaseReopens() throws Exception {
        RecordingPeer peer = new RecordingPeer();
        GenericTransaction tx = (GenericTransaction) new GenericTransactionFactory().makeTransaction(peer);
        // The factory's transaction forwards begin; release after a commit forwards nothing, and
        // the later rollback is forwarded, as the expected list shows.
        tx.begin();
        tx.commit();
        tx.release();
        tx.rollback();
        assertEquals(List.of("begin", "prepare", "commit", "rollback"), peer.calls);
    }

    @Test
    public void failedPrepareRollsBackAndEndsTheTransaction() throws Exception {
        RecordingPeer peer = new RecordingPeer();
        peer.failPrepare = true;
        // Built directly and never begun; commit still calls prepare on the peer.
        GenericTransaction tx = new GenericTransaction(peer);
        try {
            tx.commit();
            fail("commit passed a failed prepare");
        } catch (TransactionException expected) {
        }
        // Once prepare fails, commit calls rollback and stops before commit, then throws
        // TransactionException.
        assertEquals(List.of("prepare", "rollback"), peer.calls);
        try {
            // The transaction is ended after the failed prepare, so a second commit throws instead
            // of running again.
            tx.commit();
            fail("an ended transaction committed again");
        } catch (TransactionException expected) {
        }
    }

    @Test
    public void releaseRollsBackAnOpenTransaction() throws Exception {
        RecordingPeer peer = new RecordingPeer();
        GenericTransaction tx = new GenericTransaction(peer);
        // Release on an open transaction makes the peer roll back, and the commit that follows
        // still prepares and commits.
        tx.release();
        tx.commit();
        assertEquals(List.of("rollback", "prepare", "commit"), peer.calls);
    }
}
