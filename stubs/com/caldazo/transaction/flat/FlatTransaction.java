/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.flat;

import com.caldazo.transaction.common.Resource;
import com.caldazo.transaction.common.ResourceException;
import com.caldazo.transaction.common.Transaction;
import com.caldazo.transaction.common.TransactionException;
import com.caldazo.transaction.state.TransactionStates;
import java.util.ArrayList;
import java.util.List;

/**
 * Transaction with no nesting: commit prepares every enlisted resource, then
 * commits every one; when one fails, every resource is rolled back. Once
 * ended, it takes no more work until its state is set back to active.
 */
public abstract class FlatTransaction implements Transaction {

    private final List<Resource> resources = new ArrayList<>();
    private int state = TransactionStates.active;

    public void enlistResource(Resource resource) throws ResourceException {
        if (resource == null) {
            throw new ResourceException("The resource is null.");
        }
        resources.add(resource);
    }

    public void commit() throws TransactionException {
        checkActive();
        try {
            for (Resource resource : resources) {
                resource.prepare(this);
            }
            for (Resource resource : resources) {
                resource.commit(this);
            }
        } catch (ResourceException e) {
            rollbackAll();
            throw new TransactionException(e);
        }
        state = TransactionStates.committed;
    }

    public void rollback() throws TransactionException {
        checkActive();
        ResourceException failure = rollbackAll();
        if (failure != null) {
            throw new TransactionException(failure);
        }
    }

    public int getTransactionStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private void checkActive() throws TransactionException {
        if (state != TransactionStates.active) {
            throw new TransactionException("The transaction is not active (state " + state + ").");
        }
    }

    private ResourceException rollbackAll() {
        ResourceException failure = null;
        for (Resource resource : resources) {
            try {
                resource.rollback(this);
            } catch (ResourceException e) {
                failure = failure == null ? e : failure;
            }
        }
        state = TransactionStates.rolledback;
        return failure;
    }
}
