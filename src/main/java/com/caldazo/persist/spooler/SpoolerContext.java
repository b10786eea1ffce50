/*
 * Holds, for one target Relation, the insert SQL text, its parameter TypeDescriptors and the JDBC
 * PreparedStatement, along with a context type and an integer identifier. The SQL string must be
 * set before the object is hashed or compared, because hashCode and equals both derive from it and
 * throw IllegalStateException while it is null. Two contexts with the same SQL are therefore equal
 * whatever their relation or identifier. The statement is set separately and released by clear.
 */
package com.caldazo.persist.spooler;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;

import java.sql.PreparedStatement;

/**
* Contains the insert PreparedStatement for a specific context (persistent
* class), and some infos to create it.
*/
public final class SpoolerContext {
   //context types
   public static final int INVALID_STATEMENT = -1; //use of disabled statement

   public static final String TYPE_STR = "type";

   public static final int STANDARD_STATEMENT = 0; //statement directly from JDBC
   public static final String STANDARD_STATEMENT_STR = "STANDARD";
   public static final int PREPARED_STATEMENT = 1; //prepared statement from JDBC
   public static final String PREPARED_STATEMENT_STR = "PREPARED";
   public static final int CALLABLE_STATEMENT = 2; //stored procedure from JDBC
   public static final String CALLABLE_STATEMENT_STR = "STORED_PROCEDURE";

   private final Relation relation;
   private int identifier;
   private final int contextType;

   //prepared statement used for inserts
   private PreparedStatement insertPreparedStatement = null;
   private TypeDescriptor[] insertPreparedStatementTypes = null;
   private String insertPreparedStatementStr = null; //hashcode & equals

   public SpoolerContext(Relation targetRelation, int type) {
      relation=targetRelation;
      contextType=type;
   }

   public final int getIdentifier() {
      return this.identifier;
   }

   public final int getContextType() {
      return this.contextType;
   }

   /**
    * Returns 0 while no parameter types have been set, otherwise the length of the types array.
    */
   public final int getInsertPreparedStmtVarNum() {
      if ( insertPreparedStatementTypes==null ) return 0;
      return insertPreparedStatementTypes.length;
   }

   public final void setIdentifier(int ctxIDX) {
      this.identifier = ctxIDX;
   }

   public final void setInsertPreparedStatementStr(String insertPrepardStmt) {
      this.insertPreparedStatementStr = insertPrepardStmt;
   }

   public final void setInsertPreparedStatementTypes(TypeDescriptor[] varTypes) {
      this.insertPreparedStatementTypes = varTypes;
   }

   public final String getInsertPreparedStatementStr() {
      return insertPreparedStatementStr;
   }

   /**
    * There is no bounds or null check: an index outside the array, or a call before
    * setInsertPreparedStatementTypes, throws a runtime exception.
    */
   public final TypeDescriptor getInsertTypeDescriptor(int idx) {
      return insertPreparedStatementTypes[idx];
   }

   public final void setInsertPreparedStatement(PreparedStatement pstmt) {
      this.insertPreparedStatement = pstmt;
   }

   public final PreparedStatement getInsertPreparedStatement() {
      return insertPreparedStatement;
   }

   /**
    * Each step is wrapped so that a failing clearBatch or cancel does not stop close, and a
    * failing close is swallowed; the finally block drops the reference even then, so a second
    * clear does nothing.
    */
   public void clear() {
      if ( insertPreparedStatement!=null ) {
         try {
            try {
               insertPreparedStatement.clearBatch();
            } catch(Exception ex) {}
            try {
               insertPreparedStatement.cancel();
            } catch(Exception ex) {}
            insertPreparedStatement.close();
         } catch(Exception ex) {
            // ignore
         } finally {
            insertPreparedStatement = null;
         }
      }
   }

   /**
    * For a relation whose full name is A.B and identifier 3 this gives A.B_PersistenceContext_3.
    */
   public final String toString() {
      StringBuffer res = new StringBuffer(100);
      res.append(relation.getFullName());
      res.append("_PersistenceContext_");
      res.append(getIdentifier());
      return res.toString();
   }

   /**
    * Hashes only the insert SQL string, matching equals.
    */
   public int hashCode() {
      if ( insertPreparedStatementStr==null )
         throw(new IllegalStateException("Not yet builded PersistenceContext used"));
      return insertPreparedStatementStr.hashCode();
   }

   /**
    * Comparing against anything that is not a SpoolerContext, null included, throws instead of
    * returning false.
    */
   public boolean equals(Object obj) {
      if ( insertPreparedStatementStr==null ) throw(new IllegalStateException("Not yet builded PersistenceContext used"));
      if ( !(obj instanceof SpoolerContext) )
         throw(new IllegalStateException("PersistentContent has been compared with invalid object"));
      SpoolerContext ctx = (SpoolerContext)obj;
      return insertPreparedStatementStr.equals(ctx.insertPreparedStatementStr);
   }

}
