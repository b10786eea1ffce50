package com.caldazo.persist.relational.procedure;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;

/**
 * Precompiled procedure type. It corresponds to an <code>Expression</code> to be
 * parameterized. 
 * <p>
 * Such a type has a name, the one used by a <code>ProcedureRegistry</code> or <code>
 * peer</code> for a lookup. The name is also used to map the type to the associated 
 * <code>Expression</code>. It is also possible to parameter the type with an 
 * object. An <code>Expression</code> could be produced, and then a 
 * <code>PrecompiledProcedure</code> from the said <code>Expression</code>, the 
 * expression is then parameterized.
 * 
 */
public abstract class ProcedureType {
  
  /** Parameter.*/
  protected Object parameter = null;
  
  /** Name.*/
  protected String name      = null;
  
  /**
   * Initialize the name.
   * 
   * @param name name.
   */
  public ProcedureType(String name) {
    super();
    // The name is the cache key in ProcedureMap, so types that build different expressions must
    // have different names.
    setName(name);
  }

  /**
   * Return the name.
   * 
   * @return the name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Set the name.
   * 
   * @param name the name to set.
   */
  protected void setName(String name) {
    this.name = name;
  }

  /**
   * Set the parameter object.
   * 
   * @param parameter object.
   */
  public void setParameter(Object parameter) {
    // The parameter is read by build only when the procedure is not yet cached. On the shared
    // instances in ProcedureTypes, a parameter would be seen by every user.
    this.parameter=parameter;
  }

  /**
   * Create an expression based on the type of procedure.
   * 
   * @param persistent persistent name.
   * @param builder expression builder.
   * @return expression.
   * @throws PeerException in case of error: invalid persistent.
   */
  public abstract Expression build(String persistent, 
                                   PeerExpressionBuilder  builder) throws PeerException;

  
  /**
   * Return the hash code based on the name hash code.
   * 
   * @return hash code.
   */
  public int hashCode() {
    // A null name hashes to 0.
    if (this.name != null) {
      return this.name.hashCode();
    }
    return 0;
  }
}
