package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Type of specific 'find' procedure.
 * 
 */
public class ProcedureFind extends ProcedureType {

  /**
   * Type value.
   */
  public static final String TYPE = "find:";

  /**
   * Initialize attributes.
   * 
   * @param filter filter, (part of the type name), for flyweight.
   */
  public ProcedureFind(String filter) {
    // The name is "find:" plus the filter, so the filter "X" gives "find:X". Equal filter text
    // means a shared cached procedure.
    super(new StringBuffer().append(TYPE).append(filter).toString());
  }

  /**
   * Create an expression to find specific objects. The found objects are based
   * on the filter expression given as parameter.
   * 
   * @param persistent the name of the persistent to find in the table.
   * @param builder expression builder.
   * @return find expression.
   * @throws PeerException in case of error: invalid persistent or null
   *           filter.
   */
  public Expression build(String persistent, PeerExpressionBuilder builder)
                                                        throws PeerException {
    // The filter comes only from setParameter, and without it no expression can be built.
    if (this.parameter == null) {
      throw new PeerException("The filter parameter is null.");
    }
    return builder.buildFind(persistent, (FilterExpression)this.parameter);
  }

  /**
   * Return true if the given object equals this object. Both objects are of the same type and
   * contains the same name.
   * 
   * @param object object.
   * @return boolean.
   */
  public boolean equals(Object object) {
    if (object != null && object instanceof ProcedureFind) {
      return this.name.equals(((ProcedureType)object).name);
    } 
    return false;
  }
}
