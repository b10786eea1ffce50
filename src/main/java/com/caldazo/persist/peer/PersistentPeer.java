/*
 * Resource peer that carries out persistence operations for named persistents. It inserts, updates
 * and deletes Persistent objects or Content, deletes by filter, and serves reload and find calls
 * that return Contents. Pooled peers get their pool as release listener through
 * setPeerReleaseListener. close is the call the pool code makes on a peer it will not keep.
 */
package com.caldazo.persist.peer;

import com.caldazo.persist.ObjectDeletionException;
import com.caldazo.persist.ObjectModifiedException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.Contents;
import com.caldazo.transaction.common.ResourcePeer;

public interface PersistentPeer extends ResourcePeer {

   // UPDATE
   public void update(Persistent persist, Content originalContent) throws
       ObjectModifiedException, PersistenceException;

   // DELETE
   public void delete(Persistent persist, Content originalContent) throws
       ObjectDeletionException, PersistenceException;

   public void delete(String persistentName, FilterExpression filter) throws
       ObjectDeletionException, PersistenceException;

   //
   // INSERT
   //
   public void insert(Persistent persist, Content content) throws
       PersistenceException;
    public void insert(String persist, Content content) throws
       PersistenceException;

   /**
    * Reloads or Refreshes the Persistent
    */
public abstract Contents reload(String persistentName, FilterExpression filter)
		throws PersistenceException;

public abstract Contents reload(String persistentName)
		throws PersistenceException;

   public abstract Contents find(String persistentName, FilterExpression filter)
          throws PersistenceException;

   public abstract Contents find(String persistentName) throws PersistenceException;

    /**
     * Looks up one record by a key given as Content and returns that record's Content.
     */
    public abstract Content findByPK(String persistentName,
                                         Content pkValue) throws PersistenceException;


  public abstract void prePrepare() throws PersistenceException;
  public abstract void postPrepare() throws PersistenceException;


	/**
	 * GenericPeerPool and PersistentPeers call close on peers they will not keep; release is
	 * declared separately.
	 */
	public void release();
	public void close();

	public void setPeerReleaseListener(PeerReleaseListener listener);

}
