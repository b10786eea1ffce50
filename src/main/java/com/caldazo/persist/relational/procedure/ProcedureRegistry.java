package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.persist.peer.PeerException;

/**
 * Precompiled procedure registry. The registry contains procedures associated with
 * contents that can be handled according to the given action.
 * <p>
 * For a given kind of procedure a <code>Procedure</code> will be used to retrieve
 * the associated <code>PrecompiledProcedure</code>. It is to be given a 
 * <code>GenericConnection</code> and an <code>Expression</code> to produce the 
 * procedure.
 * 
 */
public interface ProcedureRegistry {

  /**
   * Return the procedures associated with the given persistent name.
   * 
   * @param  persistent the name of the persistent to find in the table.
   * @return procedures.
   * @throws PeerException in case of error: invalid persistent.
   */
  public Procedures lookup(String persistent) throws PeerException;
  
  /**
   * Create a precompiled query procedure from the given expression.
   * 
   * @param  expression procedure expression.
   * @param  connection dynamic connection.
   * @return procedure.
   * @throws PeerException in case of error: null connection.
   */
  public PrecompiledProcedure getQueryProcedure(Expression expression, 
                                                GenericConnection connection) 
                                                          throws PeerException;
  
  /**
   * Create a precompiled update procedure from the given expression.
   * 
   * @param expression procedure expression.
   * @param connection dynamic connection.
   * @return procedure.
   * @throws PeerException in case of error: null connection.
   */
  public PrecompiledProcedure getUpdateProcedure(Expression expression, 
                                                 GenericConnection connection) 
                                                             throws PeerException;
  
  /**
   * Return the relation associated with the given name. If the relation is not found
   * return null.
   * 
   * @param  persistent persistent name used to find the relation.
   * @return relation.
   * @throws PeerException in case of error: invalid persistent or
   *                       non-existent relation.
   */
  public Relation lookupRelation(String persistent) throws PeerException;
  
  /**
   * Release all the resources associated with this registry. Clear the procedures. 
   * Close the connection.
   * 
   * @throws PeerException in case of error: null connection.
   */
  public void clear () throws PeerException;
}
