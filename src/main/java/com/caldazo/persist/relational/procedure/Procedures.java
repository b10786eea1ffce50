package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.persist.peer.PeerException;

/**
 * Map of String indexed <code>PrecompiledProcedure</code>s. According to the implementation
 * of a registry, procedures may be retrieved in the global registry or a specific map.
 * <p>
 * The map provides methods to specialize the map for a given relation, that permits to
 * handle descriptor information such as the key fields for one type of relation.
 * 
 */
public interface Procedures {
  
  /**
   * Set the relation for this procedure map. If the relation is not null, then the map 
   * is specific for the relation and will keep the relation for description.
   * 
   * @param relation relation.
   * @throws PeerException in case of error: invalid relation.
   */
  public void setRelation(Relation relation) throws PeerException;
  
  /**
   * Return the related relation. If the relation is not null, then the map is specific for
   * the relation.
   * 
   * @return relation.
   */
  public Relation getRelation();
  
  /**
   * Clear the internal map.
   */
  public void clear();
  
  /**
   * Add a precompiled procedure to the internal map. The procedure is indexed by the type
   * name.
   * 
   * @param type procedure type.
   * @param procedure precompiled procedure.
   * @throws PeerException in case of error: null procedure type.
   */
  public void add(ProcedureType type, PrecompiledProcedure procedure) throws PeerException;
  
  /**
   * Return the precompiled procedure that corresponds to the given type and object.
   * 
   * @param  type procedure type.
   * @return precompiled procedure.
   */
  public PrecompiledProcedure lookup(ProcedureType type);
  
  /**
   * Remove the <code>PrecompiledProcedure</code> indexed by the given type. Return the removed
   * procedure.
   * <p>
   * This method must be synchronized with other methods.
   * 
   * @param type procedure type.
   * @return removed procedure.
   * @throws PeerException in case of error: null procedure type.
   */
  public PrecompiledProcedure remove(ProcedureType type) throws PeerException;
}
