package com.caldazo.db.persist.metadata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A metadata class used for defining up a set of persistent objects.
 * 
 * @see #release()
 */
public class PersistentClassDescriptors {
	private HashMap descriptors = null;
	
	public PersistentClassDescriptors() {
		super();
		this.descriptors = new HashMap();
	}
	
	/**
	 * Utility method to release the underlying descriptors.
	 */
	public void release() {
		// Only the procedures are released. The descriptors stay in the map and can still be
		// looked up.
		Iterator keys = this.descriptors.keySet().iterator();
		PersistentClassDescriptor descriptor = null;
		Object key = null;
		while (keys.hasNext()) {
			key = keys.next();
			descriptor = (PersistentClassDescriptor) this.descriptors.get(key);
			descriptor.release();
		}
	}
	/**
	 * @param descriptor
	 */
	public void addClassDescriptor(PersistentClassDescriptor descriptor) {
		if (descriptor == null) {
			throw new IllegalArgumentException();
		}
		// The map is keyed by class name, so a second descriptor for the same class replaces the
		// first.
		this.descriptors.put(descriptor.getClassName(), descriptor);
	}

	/**
	 * @param className
	 * @return PersistentClassDescriptor
	 */
	public PersistentClassDescriptor lookupClassDescriptor(String className) {
		return (PersistentClassDescriptor) this.descriptors.get(className);
	}

	/**
	 * @param clazz
	 * @return PersistentClassDescriptor
	 */
	public PersistentClassDescriptor lookupClassDescriptor(Class clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException();
		}
		// The key matches getClassName() only when that name is the binary name returned by
		// getName(). A null Class throws, while the String overload just returns null.
		String className = clazz.getName();
		return (PersistentClassDescriptor) this.descriptors.get(className);
	}

	/**
	 * Retrieve all currently defined descriptors.
	 * 
	 * @return all currently defined descriptors.
	 */
	public Collection values() {
		return this.descriptors.values();
	}
}
