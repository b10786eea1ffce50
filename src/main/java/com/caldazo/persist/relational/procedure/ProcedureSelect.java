package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Type of a select procedure.
 * 
 */
public class ProcedureSelect extends ProcedureType {
  
  /** Type value.*/
  public static final String TYPE      = "select";
  
  /**
   * Initialize attributes.
   */
  public ProcedureSelect() {
    // The name is fixed, so every unfiltered find and reload on a persistent reuses one cached
    // procedure.
    super(TYPE);
  }

  /**
   * Create an expression to find the given persistent mapped physical
   * table.
   * 
   * @param  persistent the name of the persistent to find in the table.
   * @param  builder    expression builder.
   * @return find expression.
   * @throws PeerException in case of error: invalid persistent.
   */
  public Expression build(String                persistent,
                          PeerExpressionBuilder builder) throws PeerException {
    // There is no filter, and the expression selects the whole mapped table.
    return builder.buildFindAll(persistent);
  }
  
  
  /**
   * Return true if the given object equals this object. Both objects are of the same type and
   * contains the same name.
   * 
   * @param object object.
   * @return boolean.
   */
  public boolean equals(Object object) {
    // Names are compared only between ProcedureSelect instances.
    if (object != null && object instanceof ProcedureSelect) {
      return this.name.equals(((ProcedureType)object).name);
    } 
    return false;
  }
}
