package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Type of a reload procedure.
 * 
 */
public class ProcedureReload extends ProcedureType {
  
  /** Type value.*/
  public static final String TYPE = "reload:";
  
  /**
   * Initialize attributes.
   */
  public ProcedureReload(String filter) {
    // The name is "reload:" plus the filter, so reloads with the same filter text share a cached
    // procedure.
    super(new StringBuffer().append(TYPE).append(filter).toString());
  }

  /**
   * Create an expression to reload the given persistent within the initial 
   * filter. The found objects are based on the filter expression given as 
   * parameter.
   * 
   * @param  persistent the name of the persistent to find in the table.
   * @param  builder    expression builder.
   * @return find expression.
   * @throws PeerException in case of error: invalid persistent or null
   *                       filter.
   */
  public Expression build(String                persistent,
                          PeerExpressionBuilder builder) throws PeerException {
    // Unlike ProcedureFind, a missing parameter is not checked here and is passed to the builder
    // as null.
    return builder.buildFind(persistent, (FilterExpression)this.parameter);
  }
}
