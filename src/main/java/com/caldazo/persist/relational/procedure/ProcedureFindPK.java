package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Type of 'findPK' procedure, for possible reuse in the registry.
 * 
 */
public class ProcedureFindPK extends ProcedureType {
  
  /** Type value.*/
  public static final String TYPE      = "findPK";
  
  /**
   * Initialize attributes.
   */
  public ProcedureFindPK() {
    // There is no equals override. ProcedureMap looks up by name string, so any instance shares
    // the cached "findPK" procedure.
    super(TYPE);
  }

  /**
   * Create an expression to find the given persistent.
   * 
   * @param  persistent the name of the persistent to find in the table.
   * @param  builder    expression builder.
   * @return find expression.
   * @throws PeerException in case of error: invalid persistent.
   */
  public Expression build(String                persistent,
                          PeerExpressionBuilder builder) throws PeerException {
    return builder.buildFindPK(persistent);
  }
}
