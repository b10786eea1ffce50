/*
 * Gives a persistent instance its lifecycle by handing every read and change to a replaceable
 * state object. restore starts from the unmodified state and initialise starts from the new state.
 * set, modify and delete each check the lock first and then replace the state with whatever the
 * current state returns. validate ties the instance to the first lock it sees and refuses any
 * other lock afterwards.
 */
package com.caldazo.persist.lightweight;

import com.caldazo.persist.BasePersistent;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.lightweight.state.LightStateNew;
import com.caldazo.persist.lightweight.state.LightStateUnmodified;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.util.Content;

/**
 * @see com.caldazo.persist.spi.Persistent
 */
public abstract class LightPersistent extends BasePersistent {

	/**
	 * @see com.caldazo.persist.spi.Persistent#restore(Content)
	 */
	public void restore(Content data) throws PersistenceException {

		// A null content is rejected before pkUID or the state is touched, so a failed restore
		// leaves the instance as it was.
		if (data == null) {
			category.error(108);
			throw new PersistenceException("The persistent data is null.");
		}
		pkUID = data.getPKUID();
		this.state = new LightStateUnmodified();
		this.state.initialise(data);
	}

	/**
	 * @see com.caldazo.persist.spi.Persistent#initialise(Lock, Content)
	 */
	public void initialise(Lock aLock, Content data) throws PersistenceException, LockNotGrantedException {

		// The lock is checked first, so a refused lock throws before pkUID or the state changes.
		validate(aLock);
		this.pkUID = data.getPKUID();
		this.state = new LightStateNew();
		this.state.initialise(data);
	}

	/**
	 * @see com.caldazo.persist.spi.Persistent#get(String)
	 */
	protected Object get(String field) {
		return state.read(field);
	}

	/**
	 * @see com.caldazo.persist.spi.Persistent#set(Lock, String, Object)
	 */
	protected void set(Lock lock, String field, Object value) throws PersistenceException, LockNotGrantedException {

		validate(lock);
		// The assignment is required because modify returns the next state (from unmodified it
		// returns a modifying state); discarding the result would keep the old state.
		state = state.modify(field, value);
	}

	/**
	 * @see com.caldazo.persist.spi.Persistent#delete(Lock)
	 */
	public void delete(Lock aLock) throws PersistenceException, LockNotGrantedException {

		validate(aLock);
		state = state.remove();
	}

	/**
	 * @see com.caldazo.persist.spi.Persistent#modify(Lock, Content)
	 */
	public void modify(Lock aLock, Content modifications) throws PersistenceException, LockNotGrantedException {

		validate(aLock);
		state = state.modify(modifications);
	}

	/**
	 * Associates this persistent to the specified lock if the
	 * lock is free or throws an exception if it is locked.
	 * @param aLock The transaction lock.
	 */
	public void validate(Lock aLock) throws PersistenceException, LockNotGrantedException {

		if (aLock == null) {
			category.error(109);
			throw new PersistenceException("The lock is null.");
		}

		// The first lock claims the instance and registers it through lock.add, so the lock can
		// later prepare, commit, roll back or release it; a repeat call with an equal lock is not
		// added again.
		if (lock == null) {
			lock = aLock;
			lock.add(this);
		}
		else {
			// Any lock that is not equal to the bound one is refused, and nothing in this class
			// clears the binding.
			if (lock.equals(aLock) == false) {
				category.error(114);
				throw new LockNotGrantedException("The persistent is locked.");
			}
		}
	}
}
