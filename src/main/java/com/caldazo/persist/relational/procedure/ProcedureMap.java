package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.peer.PeerException;

import java.util.HashMap;

/**
 * Map of String indexed <code>PrecompiledProcedure</code>s.
 * <p>
 * The {@link #setRelation} method is called to specialize the map for a given relation.
 * The relation is kept only if the map is specific for the relation.
 * 
 */
public class ProcedureMap implements Procedures {
  
  /** Internal map.*/
  protected HashMap  procedures = null;
  
  /** Associated relation if specific to it.*/
  protected Relation relation   = null;
  
  /** Logger. */
  protected CTLogger category   = null;

  /**
   * Initialize this map and set the related relation.
   * 
   * @param relation relation.
   * @throws PeerException in case of error: invalid relation.
   */
  public ProcedureMap(Relation relation) throws PeerException {
    // The logger must exist before setRelation, which logs when it rejects a null relation.
    this.category=LoggingManager.getLogger(getClass());
    setRelation(relation);
    // The map is created only after the relation is accepted. A null relation makes the
    // constructor throw first.
    this.procedures = new HashMap();
  }

  /**
   * {@inheritDoc}
   */
  public Relation getRelation() {
    return this.relation;
  }

  /**
   * {@inheritDoc}
   */
  public void setRelation(Relation relation) throws PeerException {
    if (relation == null) {
      this.category.error(131);
      throw new PeerException("The relation is null.");
    }
    this.relation = relation;
  }

  /**
   * {@inheritDoc}
   */
  public void clear() {
    // All access to the map is synchronized on the map itself.
    synchronized (this.procedures) {
      this.procedures.clear();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void add(ProcedureType type, PrecompiledProcedure procedure)
      throws PeerException {
    if (type == null) {
      this.category.error(132);
      throw new PeerException("The procedure type is null.");
    }
    synchronized (this.procedures) {
      // The key is the type name, so types with equal names share one entry and a later add
      // replaces it. A null procedure is stored as given.
      this.procedures.put(type.getName(), procedure);
    }
  }

  /**
   * {@inheritDoc}
   */
  public PrecompiledProcedure lookup(ProcedureType type) {
    // A null type just returns null here, unlike add and remove, which log and throw.
    if (type == null) {
      return null;
    }
    synchronized (this.procedures) {
      return (PrecompiledProcedure)this.procedures.get(type.getName());
    }
  }

  /**
   * {@inheritDoc}
   */
  public PrecompiledProcedure remove(ProcedureType type)
      throws PeerException {
    if (type == null) {
      this.category.error(133);
      throw new PeerException("The procedure type is null.");
    }
    synchronized (this.procedures) {
      // This returns null when nothing was stored under the name.
      return (PrecompiledProcedure)this.procedures.remove(type.getName());
    }
  }
}
