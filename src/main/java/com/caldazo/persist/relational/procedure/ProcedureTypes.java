package com.caldazo.persist.relational.procedure;

/**
 * Static access to procedure types for possible reuse in the registry. This permits
 * to handle unparameterized query and update on the persistent.
 * <p>
 * For parameterized queries on one object in particular, new types are to be 
 * instantiated.
 * 
 */
public interface ProcedureTypes {

  /** Insert type.*/
  public static final ProcedureType insert = new ProcedureInsert();

  /** Delete type.*/
  public static final ProcedureType delete = new ProcedureDelete();

  /** Select type.*/
  public static final ProcedureType select = new ProcedureSelect();

  /** FindPK type.*/
  public static final ProcedureType findPK = new ProcedureFindPK();
}
