package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Type of a delete procedure.
 * 
 */
public class ProcedureDelete extends ProcedureType {
  
  /** Type value.*/
  public static final String TYPE = "delete";
  
  /** Delete filter string.*/
  private String filter = null;

  /**
   * Initialize attributes.
   */
  public ProcedureDelete() {
    super(TYPE);
  }

  /**
   * Initialize attributes.
   */
  public ProcedureDelete(String filter) {
    // The filter is appended with no separator, so the filter "A=1" gives the name "deleteA=1".
    super(new StringBuffer().append(TYPE).append(filter).toString());
    this.filter=filter;
  }

  /**
   * Create an expression to delete the given persistent mapped physical
   * table.
   * 
   * @param  persistent the name of the persistent to find in the table.
   * @param  builder    expression builder.
   * @return delete expression.
   * @throws PeerException in case of error: invalid persistent.
   */
  public Expression build(String                persistent,
                          PeerExpressionBuilder builder) throws PeerException {
    // The filter field only picks the branch. The filter given to the builder is the parameter,
    // which must be set before build.
    if (this.filter == null) {
      return builder.buildDelete(persistent);
    }
    else {
      return builder.buildDelete(persistent, (FilterExpression)parameter);
    }
  }
  
  /**
   * Return true if the given object equals this object. Both objects are of the same type and
   * contains the same name.
   * 
   * @param object object.
   * @return boolean.
   */
  public boolean equals(Object object) {
    // Two delete types are equal only when their names match, that is, for the same filter text.
    if (object != null && object instanceof ProcedureDelete) {
      return this.name.equals(((ProcedureType)object).name);
    } 
    return false;
  }
}
