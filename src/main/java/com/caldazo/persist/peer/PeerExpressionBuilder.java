/*
 * Builds the JDBC Expressions a peer runs to insert, update, delete and find a named persistent,
 * each failing with PeerException.
 */
package com.caldazo.persist.peer;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.persist.util.Content;

public interface PeerExpressionBuilder {

  // INSERT PERSISTENT
  public Expression buildInsert(String persist) throws
      PeerException;

  // UPDATE PERSISTENT
  public Expression buildUpdate(String persist, Content content) throws
      PeerException;

  // DELETE PERSISTENT
  public Expression buildDelete(String persist) throws
      PeerException;

  public Expression buildDelete(String persist, Expression filter) throws
      PeerException;

  // FIND PERSISTENT
  public Expression buildFindAll(String persist) throws
      PeerException;

  public Expression buildFind(String persist, Expression filter) throws
      PeerException;

  /**
   * Builds the primary-key lookup, which unlike buildFind takes no filter argument.
   */
  public Expression buildFindPK(String persist) throws
      PeerException;
}
