package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Type of an insert procedure.
 * 
 */
public class ProcedureInsert extends ProcedureType {
  
  /** Type value.*/
  public static final String TYPE      = "insert";
  
  /**
   * Initialize attributes.
   */
  public ProcedureInsert() {
    super(TYPE);
  }

  /**
   * Create an expression to insert the given persistent mapped physical
   * table.
   * 
   * @param  persistent the name of the persistent to find in the table.
   * @param  builder    expression builder.
   * @return insert expression.
   * @throws PeerException in case of error: invalid persistent.
   */
  public Expression build(String                persistent,
                          PeerExpressionBuilder builder) throws PeerException {
    // Insert takes no parameter. The expression depends only on the persistent, so one cached
    // procedure serves every insert.
    return builder.buildInsert(persistent);
  }
  
  /**
   * Return true if the given object equals this object. Both objects are of the same type and
   * contains the same name.
   * 
   * @param object object.
   * @return boolean.
   */
  public boolean equals(Object object) {
    // Names are compared only between ProcedureInsert instances. A type of another class with the
    // same name is never equal.
    if (object != null && object instanceof ProcedureInsert) {
      return this.name.equals(((ProcedureType)object).name);
    } 
    return false;
  }
}
