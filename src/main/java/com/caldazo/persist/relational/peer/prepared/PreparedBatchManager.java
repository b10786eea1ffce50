/*
 * Sets up the inherited procedure registry for batch use: it checks the mapping, starts an empty
 * procedure map and builds update procedures through a batch prepared service.
 */
package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.procedure.BatchPreparedUpdateProcedureService;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.relational.PersistentMapping;

import java.util.HashMap;

public final class PreparedBatchManager
        extends PreparedManager {

    public PreparedBatchManager(PersistentMapping mapping) throws PeerException {
        // A null mapping throws PeerException here, before any map or factory is set; the implicit
        // no-argument super constructor has already set the logger this uses.
        super.setPersistentMapping(mapping);
        procedures = new HashMap();
        factory = new BatchPreparedUpdateProcedureService();
    }
}
