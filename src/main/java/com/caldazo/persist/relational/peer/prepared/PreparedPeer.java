package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.procedure.ParameterFinder;
import com.caldazo.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.jdbc.procedure.ProcedureResult;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptors;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.ObjectDeletionException;
import com.caldazo.persist.ObjectModifiedException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;
import com.caldazo.persist.peer.PeerReleaseListener;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.relational.NamedContentFinder;
import com.caldazo.persist.relational.NullContentFinder;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.procedure.ProcedureDelete;
import com.caldazo.persist.relational.procedure.ProcedureFind;
import com.caldazo.persist.relational.procedure.ProcedureReload;
import com.caldazo.persist.relational.procedure.ProcedureType;
import com.caldazo.persist.relational.procedure.ProcedureTypes;
import com.caldazo.persist.relational.procedure.ProcedureUpdate;
import com.caldazo.persist.relational.procedure.Procedures;
import com.caldazo.persist.relational.sql.PeerSQLExpressionBuilder;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.ContentFactory;
import com.caldazo.persist.util.Contents;
import com.caldazo.persist.util.PersistentContents;
import com.caldazo.transaction.common.TransactionException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Common generic <code>Peer</code> that associate a procedure to an expression.
 * <p>
 * This object manages correspondence between <code>Expression</code>s and
 * <code>PrecompiledProcedure</code>s, and delegate execution to such
 * <code>PrecompiledProcedure</code>s.
 * <p>
 * Essentially, for each operation done on a <code>Persistent</code>, a
 * correspondence is done with an <code>ExpressionType</code>. Each <code>
 * ExpressionType</code> is associated with an <code>Expression</code> to 
 * correctly translate the operation upon the data physical model. An expression
 * is to be parameterized and precompiled.
 * <p>
 * This peer will keep correspondence between an <code>Expression</code> and
 * a <code>PrecompiledProcedure</code>, and to delegate operation to such
 * precompiled procedure.
 * 
 */
public class PreparedPeer implements PersistentPeer {
  
  /**
   * Key index.
   */
  public static final int PKINDEX             = 0;
  
  /** Generic pool connection.*/
  protected GenericPoolConnection connection  = null;

  /** Registry to for lookup of precompiled procedures.*/
  protected PreparedManager registry          = null;

  /** Content finder.*/
  protected NamedContentFinder finder         = null;

  /** Peer expression builder.*/
  protected PeerExpressionBuilder builder     = null;
  
  /** Release listener to which to return this peer.*/
  protected PeerReleaseListener listener      = null;

  /** Logger. */
  protected CTLogger category                 = null;

  /**
   * Initialize this peer by associating a peer expression builder to the given
   * persistent mapping and generic connection, initializing the registry of 
   * precompiled procedures.
   * 
   * @param  connection pooled connection.
   * @param  mapping    persistent mapping.
   * @throws PeerException in case of error: invalid persistent mapping or null
   *                       connection or closed connection.
   */
  public PreparedPeer(GenericPoolConnection  connection,
                      PersistentMapping      mapping) throws PeerException {
    super();
    // The logger is set first because setGenericPoolConnection logs through it when it rejects a
    // connection.
    category = LoggingManager.getLogger(getClass());
    setGenericPoolConnection(connection);
    // Each peer gets its own registry, so procedures cached here are reused only by this peer.
    this.registry = new PreparedManager(mapping);
    this.finder   = new NamedContentFinder();
    this.builder  = new PeerSQLExpressionBuilder(mapping);
  }

  /**
   * Set the generic connection.
   * 
   * @param conn generic connection.
   * @throws PeerException in case of error: null connection.
   */
  public void setGenericPoolConnection(GenericPoolConnection conn) 
                                                          throws PeerException {
    // A null or closed connection is rejected here, so the constructor never leaves a peer without
    // a usable connection.
    if (conn == null) {
      category.error(136);
      throw new PeerException("The generic pool connection is null.");
    }
    if (conn.isClosed()) {
      category.error(137);
      throw new PeerException("The generic pool connection is closed.");
    }
    this.connection = conn;
  }
  
  /**
   * {@inheritDoc}
   */
  public void prePrepare() throws PersistenceException {
  }
  
  /**
   * {@inheritDoc}
   */
  public void postPrepare() throws PersistenceException {
  }
  
  /**
   * {@inheritDoc}
   */
  public void commit() throws TransactionException {
    if (category.isDebug4On()) {
      category.debug4("Committing on the prepared peer");
    }
    try {
      // Any failure, checked or not, is logged and rethrown as a TransactionException.
      this.connection.commit();
    } catch (Exception exc) {
      category.error(exc);
      throw new TransactionException(exc);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void rollback() throws TransactionException {
    if (category.isDebug4On()) {
      category.debug4("Rolling back on the prepared peer");
    }
    try {
      this.connection.rollback();
    } catch (Exception exc) {
      category.error(exc);
      throw new TransactionException(exc);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void update(Persistent persistent, Content data) 
                    throws ObjectModifiedException, PersistenceException {
    // PKUID is taken out only while the key string is built, so it never becomes part of the
    // update type name that keys the cached procedure. It is put back before the content is bound
    // as parameter and executed.
    Object pkuid             = data.remove("PKUID");
    ProcedureUpdate  update  = new ProcedureUpdate(data.toKeyString());
    data.put("PKUID", pkuid);
    update.setParameter(data);
    modify(persistent.getName(), data, update);
  }
  
  /**
   * {@inheritDoc}
   */
  public void delete(Persistent persistent, Content data) 
                    throws ObjectDeletionException, PersistenceException {
    // This uses the shared unfiltered delete type, so all such deletes on one persistent reuse one
    // cached procedure.
    modify(persistent.getName(), data, ProcedureTypes.delete);
  }

  /**
   * {@inheritDoc}
   */
  public void delete(String           persistent,
                     FilterExpression filter)
                    throws ObjectDeletionException, PersistenceException {
    // The type name includes the formatted filter, so each distinct filter text gets its own
    // cached procedure. The parameter must be set before the call because build reads it when the
    // procedure is first created.
    ProcedureDelete delete = new ProcedureDelete(getFilter(filter));
    delete.setParameter(filter);
    delete(persistent, delete, filter.getParameterFinder());
  }

  /**
   * {@inheritDoc}
   */
  public void insert(Persistent persistent, Content data) 
                                                      throws PersistenceException {
    modify(persistent.getName(), data, ProcedureTypes.insert);
  }

  /**
   * {@inheritDoc}
   */
  public final void insert(String persistentName, Content data) 
                                                      throws PersistenceException {
    modify(persistentName, data, ProcedureTypes.insert);
  }
    
  /**
   * {@inheritDoc}
   */
  public Contents reload(String           persistent,
                         FilterExpression filter) throws PersistenceException {
    // As with delete by filter, the name is "reload:" plus the filter text, and the filter is set
    // as parameter for build.
    ProcedureReload reload = new ProcedureReload(getFilter(filter));
    reload.setParameter(filter);
    return select(persistent, reload, filter.getParameterFinder());
  }
    
  /**
   * {@inheritDoc}
   */
  public Contents reload(String persistent) throws PersistenceException {
    return select(persistent, ProcedureTypes.select, NullContentFinder.finder);
  }
    
  /**
   * {@inheritDoc}
   */
  public Contents find(String           persistent,
                       FilterExpression filter)
                                                 throws PersistenceException {
    String filterString = getFilter(filter);
    // An empty filter string falls back to the unfiltered select, rather than creating a "find:"
    // type with no condition.
    if (filterString.length() == 0) {
      return find(persistent);
    }
    ProcedureType type  = new ProcedureFind(filterString);
    // ProcedureFind.build throws if no parameter is set, so this call must come before select.
    type.setParameter(filter);
    return select(persistent, type, filter.getParameterFinder());
  }
    
  /**
   * {@inheritDoc}
   */
  public Contents find(String persistent) throws PersistenceException {
    return select(persistent, ProcedureTypes.select, NullContentFinder.finder);
  }
  
  /**
   * {@inheritDoc}
   */
  public Content findByPK(String          persistent, Content data) 
                                                      throws PersistenceException {
    // The finder is a field shared with modify, and its data content is replaced on every call.
    this.finder.setDataContent(data);
    Contents contents=select(persistent, ProcedureTypes.findPK, this.finder);
    // No row gives null. Otherwise only the first row (PKINDEX 0) is returned, and any further
    // rows are ignored.
    if (contents.size()==0) {
      return null;
    }
    return contents.get(PKINDEX);
  }

  /**
   * Set the release listener.
   * 
   * @param listener release listener.
   */
  public void setPeerReleaseListener(PeerReleaseListener listener) {
    this.listener=listener;
  }

  /**
   * Release this peer.
   */
  public void release() {
    // Without a listener, the connection goes straight back to the pool. With one, the peer is
    // handed over and the connection is not released here.
    if (this.listener == null) {
      close();
    }
    else {
      this.listener.release(this);
    }
  }

  /**
   * Close the connection by release to the pool.
   */
  public void close() {
    // A second close, or a close with no connection, does nothing.
    if (this.connection == null) {
      return;
    }
    this.connection.release();
  }

  /**
   * Modify the given content with the given procedure type.
   * 
   * @param  persistent persistent.
   * @param  contents   contents.
   * @param  type       procedure type.
   * @throws PersistenceException in case of error: unknown persistent procedure 
   *                              type.
   */
  @SuppressWarnings("unchecked")
  protected void modify(String             persistent,
                        Content            contents,
                        ProcedureType      type) throws PersistenceException {
    // This is a lookup-or-build cache keyed by persistent and type name. Build, and so the type's
    // parameter, is used only on the first miss, and later calls with the same name reuse the
    // cached procedure.
    Procedures            procedures = this.registry.lookup(persistent);
    PrecompiledProcedure  procedure  = procedures.lookup(type);
    if (procedure == null) {
      Expression expression = type.build(persistent, builder);
      procedure = this.registry.getUpdateProcedure(expression, this.connection);
      procedures.add(type, procedure);
    }
    // The data content must be set before execute, because the procedure reads its parameters
    // through this finder.
    this.finder.setDataContent(contents);
    try {
      // The cached procedure is rebound to this peer's connection before every run.
      procedure.setGenericConnection(this.connection);
      procedure.execute(this.finder);
      if (this.category.isDebug4On()) {
        this.category.debug4(new StringBuffer().append(type.getName())
                                               .append(" : ")
                                               .append(persistent)
                                               .append(" : ")
                                               .append(contents)
                                               .toString());
      }
    } 
    catch (Exception exc) {
      // Only the message of the cause is kept, with code 138 and the arguments persistent, type
      // name and message.
      Object[] args = new Object[] {persistent, type.getName(), exc.getMessage()};
      throw new PersistenceException(this.category.error(138, args));
    }
    finally {
      // The procedure is closed after every run, even on failure, but it stays in the cache for
      // reuse.
      procedure.close();
    }
  }

  /**
   * Select from persistent with type and parameters contained in finder.
   * 
   * @param  persistent persistent.
   * @param  type       procedure type.
   * @param  finder     parameter finder.
   * @return content resulting from query.
   * @throws PersistenceException in case of error: unknown persistent, invalid
   *                              procedure type or invalid parameter finder.
   */
  @SuppressWarnings("unchecked")
  protected Contents select(String           persistent, 
                            ProcedureType    type,
                            ParameterFinder  finder)  
                                              throws PersistenceException {
    Procedures            procedures = this.registry.lookup(persistent);
    PrecompiledProcedure  procedure  = procedures.lookup(type);
    if (procedure == null) {
      Expression expression = type.build(persistent, this.builder);
      // Selects use a query procedure, while modify and delete use update procedures.
      procedure = this.registry.getQueryProcedure(expression, this.connection);
      procedures.add(type, procedure);
    }
    
    ContentFactory factory   = this.registry.getContentFactory(persistent);
    Contents  contents = new PersistentContents();
    Relation         relation       = procedures.getRelation();
    ResultSet        results        = null;
    // Build found objects list from their attributes
    try {
      // Before each run the procedure is set to this peer's connection, the instance field rather
      // than a parameter.
      procedure.setGenericConnection(connection);
      ProcedureResult result = procedure.execute(finder);
      // Get the result set
      if (result != null) {
        // Get the SQL result set
        results = result.getAsResultSet();
        // Get the result meta data and use it to build result set infos
        ResultSetMetaData metaData    = results.getMetaData();
        // A null result skips this block, so the caller gets an empty Contents rather than null.
        int               columnCount = metaData.getColumnCount();
        // Get the field descriptors and convert them in an array for quick access.
        // Keep only field descriptors in result set.
        FieldDescriptors  fdsList     = relation.getFieldDescriptors();
        int               fdCount     = fdsList.size();
        // This array is indexed by column position from 0. Entries stay null for columns that
        // match no field descriptor.
        FieldDescriptor[] fds         = new FieldDescriptor[columnCount];
        for (int i = 0; i < columnCount; i++) {
          // JDBC columns are numbered from 1, hence i + 1. The upper-cased column name must equal
          // the field name exactly, so a column "name" matches the descriptor "NAME" but not
          // "Name".
          String columnName = metaData.getColumnName(i + 1).toUpperCase();
          for (int j = 0; j < fdCount; j++) {
            FieldDescriptor fd = fdsList.get(j);
            String          fdsName = fd.getFieldName();
            if (fdsName.equals(columnName)) {
              fds[i] = fd;
              break;
            }
          }
        }
        // Retrieve values from result set
        FieldDescriptor fd       = null;
        Content  content = null;
        while (results.next()) {
          // Build the current object with its attributes and add it to 
          // current found object list
          content = factory.makeContent();
          // This loop counts from 1 like JDBC, so fds is read at i - 1. Unmatched columns are left
          // out of the content.
          for (int i = 1; i <= columnCount; i++) {
            fd = fds[i - 1];
            if (fd != null) {
              content.put(fd.getFieldName(), fd.getTypedResult(results));
            }
          }
          contents.add(content);
        }
      }
    } 
    catch (Exception exc) {
      // The cause is logged in full before being reduced to its message under code 139.
      category.error(exc);
      Object[] args = new Object[] {persistent, type.getName(), exc.getMessage()};
      throw new PersistenceException(this.category.error(139, args));
    }
    finally {
      // The result set is closed before the procedure that produced it. Both closes run even when
      // the loop fails.
      close(results);
      procedure.close();
    }
    return contents;
  }

  /**
   * Delete from persistent with type and parameters contained in finder.
   * 
   * @param  persistent persistent.
   * @param  type       procedure type.
   * @param  finder     parameter finder.
   * @throws PersistenceException in case of error: unknown persistent, invalid
   *                              procedure type or invalid parameter finder.
   */
  @SuppressWarnings("unchecked")
  protected void delete(String             persistent, 
                      ProcedureType      type,
                      ParameterFinder    finder)  
      throws PersistenceException {
    Procedures            procedures = this.registry.lookup(persistent);
    PrecompiledProcedure  procedure  = procedures.lookup(type);
    if (procedure == null) {
      Expression expression = type.build(persistent, this.builder);
      procedure = this.registry.getUpdateProcedure(expression, this.connection);
      procedures.add(type, procedure);
    }
    try {
      procedure.setGenericConnection(this.connection);
      procedure.execute(finder);
    } 
    catch (Exception exc) {
      Object[] args = new Object[] {persistent, type.getName(), exc.getMessage()};
      throw new PersistenceException(this.category.error(139, args));
    }
    finally {
      procedure.close();
    }
  }

  /**
   * Close a database result set.
   * 
   * @param results result set.
   */
  protected void close(ResultSet results) {
    // Null is accepted, and a failing close is ignored so it cannot replace an exception already
    // thrown by select.
    if (results == null) {
      return;
    }
    try {
      results.close();
    } 
    catch (SQLException exc) {
      // Ignored
    }
  }

  /**
   * Return the filter expression string representation.
   * 
   * @param  filter filter expression.
   * @return filter expression string representation.
   * @throws PersistenceException in case of error: undefined filter expression.
   */
  protected String getFilter(FilterExpression filter) 
                                                throws PersistenceException {
    // A null filter is logged with code 140 and rejected. Formatting errors are rewrapped as
    // PersistenceException.
    if (filter == null) {
      this.category.error(140);
      throw new PersistenceException("The filter expression is null.");
    }
    try {
      return filter.format();
    } 
    catch (ExpressionException exception) {
      throw new PersistenceException(exception);
    }
  }
}
