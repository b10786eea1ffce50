package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;
import com.caldazo.persist.util.Content;

/**
 * Type of an update procedure.
 * 
 */
public class ProcedureUpdate extends ProcedureType {
  
  /** Type value.*/
  public static final String TYPE = "update:";
  
  /**
   * Initialize attributes.
   */
  public ProcedureUpdate(String data) {
    // The name is "update:" plus the key string of the content, so updates over the same key
    // string share a cached procedure.
    super(new StringBuffer().append(TYPE).append(data).toString());
  }

  /**
   * Create an expression to update the given persistent with the content
   * given as parameter.
   * 
   * @param  persistent the name of the persistent to update in the table.
   * @param  builder    expression builder.
   * @return update expression.
   * @throws PeerException in case of error: invalid persistent.
   */
  public Expression build(String                persistent,
                          PeerExpressionBuilder builder) throws PeerException {
    // The parameter must be a Content, set before build, or the cast fails.
    return builder.buildUpdate(persistent, (Content)this.parameter);
  }
  
  /**
   * Return true if the given object equals this object. Both objects are of the same type and
   * contains the same name.
   * 
   * @param object object.
   * @return boolean.
   */
  public boolean equals(Object object) {
    // Names are compared only between ProcedureUpdate instances.
    if (object != null && object instanceof ProcedureUpdate) {
      return this.name.equals(((ProcedureType)object).name);
    } 
    return false;
  }
}
