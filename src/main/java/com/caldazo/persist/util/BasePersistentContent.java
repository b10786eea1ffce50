package com.caldazo.persist.util;

import com.caldazo.lang.CTStringBuffer;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Content whose described attributes are the subclass's bean properties, each owning one bit of
 * populatedAttributes; everything else goes through the custom* hooks. retrieveBeanAttributeData
 * must return the layout built by buildBeanAttributeList: index 0 descriptors, 1 name to id, 2 id
 * to name.
 */
public abstract class BasePersistentContent implements Content {
	//---- STATIC ----------------------------------------------------
	static final long serialVersionUID = 2671738713125356122L;

	//---- FIELDS ---------------------------------------------------

	/** The identifier of the princial key. */
	private Object PKUID = null;
	/** To determine which of the 64 attributes in the bean have been populated. */
	private long populatedAttributes = 0L;

	//---- PUBLIC METHODS --------------------------------------------

	/** @see Content#size() */
	public final int size() {
		// Set bits count only described properties; customSize adds the entries the bit set cannot
		// see.
		return (int) longBitCount(populatedAttributes) + customSize();
	}

	/** @see Content#isEmpty() */
	public final boolean isEmpty() {
		return size() == 0;
	}

	public final Object getPKUID() {
		return PKUID;
	}

	public final void setPKUID(Object pkUid) {
		PKUID = pkUid;
		// Registered under the upper-case name "PKUID", matching how buildBeanAttributeList stores
		// names.
		registerProperty("PKUID");
	}

	/** @see Content#containsProperty(Object) */
	public final boolean containsProperty(Object propertyName) {
		// Names are stored upper-cased, so a name in any other case misses here and falls through
		// to customContainsProperty.
		Map attrIdMap = (Map) retrieveBeanAttributeData().get(1);
		if (attrIdMap != null) {
			Long attrId = (Long) attrIdMap.get(propertyName);
			// Each id is a single bit, so this equality is the same as testing that bit.
			if (attrId != null && (populatedAttributes & attrId.longValue()) == attrId.longValue()) {
				return true;
			}
		}
		return customContainsProperty(propertyName);
	}

	/** @see Content#remove(Object) */
	public final Object remove(Object propertyName) {
		Map attrIdMap = (Map) retrieveBeanAttributeData().get(1);
		if (attrIdMap != null) {
			Long attrId = (Long) attrIdMap.get(propertyName);
			if (attrId != null) {
				if ((populatedAttributes & attrId.longValue()) == attrId.longValue()) {
					// The value must be read before the bit is cleared, because get returns null
					// for unpopulated properties.
					Object propertyValue = get(propertyName);
					try {
						// A failed put, such as a primitive setter rejecting null, is ignored; the
						// bit is cleared either way.
						put(propertyName, null);
					} catch (Exception ex) {
					}
					populatedAttributes &= ~attrId;
					return propertyValue;
				}
			}
		}
		return customRemove(propertyName);
	}

	/** @see Content#keys() */
	public final Object[] keys() {
		// Described keys come first, in ascending id order, followed by any custom keys.
		Object[] theCustomKeys = customKeys();
		Object[] result = null;
		Map attrIds = (Map) retrieveBeanAttributeData().get(2);
		if (attrIds != null) {
			int maxNbAttrs = attrIds.size(), nbPopulatedAttrs = (int) longBitCount(populatedAttributes), currentIdx = 0, j;
			result = new Object[nbPopulatedAttrs + ((theCustomKeys != null) ? theCustomKeys.length : 0)];
			for (long i = 1; i <= maxNbAttrs && currentIdx < nbPopulatedAttrs; i++) {
				long attrId = 1L << (int) i;
				if ((populatedAttributes & attrId) == attrId)
					result[currentIdx++] = attrIds.get(new Long(attrId));
			}
			if (theCustomKeys != null)
				for (j = 0; (j <= theCustomKeys.length && currentIdx < nbPopulatedAttrs + theCustomKeys.length); j++)
					result[currentIdx++] = theCustomKeys[j];
			return result;
		}
		return (theCustomKeys != null) ? theCustomKeys : new Object[0];
	}

	/** @see Content#toKeyString() */
	public final String toKeyString() {
		// Keys are joined with '_': keys A and B give "A_B", and no keys give "".
		Object[] array = keys();
		CTStringBuffer buffer = new CTStringBuffer(100);
		boolean firstAppended = false;

		for (int index = 0; index < array.length; index++) {
			if (firstAppended) {
				buffer.append('_');
			} else {
				firstAppended = true;
			}
			buffer.append(array[index]);
		}
		return buffer.toString();
	}

	/** @see Content#get(Object) */
	public final Object get(Object propertyName) {
		if (containsProperty(propertyName)) {
			// A property name that is not a String throws ClassCastException here.
			return invokeGet((String) propertyName);
		}
		return null;
	}

	/** @see Content#put(Object, Object) */
	public final void put(Object propertyName, Object value) {
		// put never sets a populated bit itself; only registerProperty does, so a property becomes
		// present only if the invoked setter registers it.
		invokeSet((String) propertyName, value);
	}

	/** @see Content#clear() */
	public final void clear() {
		// Keys are captured before removing, because each remove clears a bit; custom keys reach
		// customRemove through remove.
		Object[] populatedKeys = keys();
		if (populatedKeys != null && populatedKeys.length > 0) {
			int nbPopulatedAttrs = populatedKeys.length;
			for (int i = 0; i < nbPopulatedAttrs; i++)
				if (containsProperty(populatedKeys[i]))
					remove(populatedKeys[i]);
		}
		// Reset unconditionally, so bits remove could not clear also end at zero.
		PKUID = null;
		populatedAttributes = 0;
	}

	/** Override the standard clone() method. */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Returns Return <tt>true</tt> if this Content object <i>is the same as</i>
	 * the obj argument; <tt>false</tt> otherwise.
	 * 
	 * @param object
	 *            the reference object with which to compare.
	 * @return <true> if the objects satisfy the preceding criteria
	 */
	public boolean equals(Object object) {
		if (object == null)
			return false;
		if (object == this) {
			return true;
		}

		if (!(object instanceof Content))
			return false;
		Content content = (Content) object;

		if (content.size() != this.size())
			return false;

		return this.allAttributesEqual(content);

	}

	/**
	 * Take the long data bean that is the argument and update this object with
	 * it. If the argument is null, then throw a PersistenceException.
	 */
	public void merge(Content data) throws PersistenceException {
		if (data == null) {
			throw new PersistenceException("The KQI data to merge with is null.");
		}
		Object[] keys = data.keys();
		Object key = null;
		for (int index = 0; index < keys.length; index++) {
			key = keys[index];
			// Every key of data is copied through put, null values included; keys held here but
			// absent from data are kept.
			this.put(key, data.get(key));
		}
	}

	/**
	 * Takes an object as an argument and checks that all of its fields are
	 * identical to the fields in this object.
	 */
	public boolean allAttributesEqual(Content object) {

		// Only another BasePersistentContent can match, so other Content implementations are never
		// equal even with the same keys and values.
		if (!(object instanceof BasePersistentContent))
			return false;
		if (object.size() != this.size())
			return false;
		Object[] populatedKeys = keys();
		if (populatedKeys == null || populatedKeys.length == 0)
			return true;
		else {
			int nbPopulatedAttrs = populatedKeys.length;
			for (int i = 0; i < nbPopulatedAttrs; i++) {
				if (!object.containsProperty(populatedKeys[i]))
					return false;
				Object value = get(populatedKeys[i]);
				Object objValue = object.get(populatedKeys[i]);
				if (value == null) {
					if (objValue != null)
						return false;
				} else {
					if (!value.equals(objValue))
						return false;
				}
			}
		}
		return true;
	}

	//---- ABSTRACT DECLARATIONS -------------------------------------

	public abstract List retrieveBeanAttributeData();

	/**
	 * equals compares by value, so subclasses must return equal hash codes for contents that
	 * compare equal.
	 */
	public abstract int hashCode();

	//---- ACCESSORS -------------------------------------------------
	/**
	 * Returns a trace access object suited to the current subclass for logging
	 * purposes.
	 */
	public abstract CTLogger getTraceAccess();
	/**
	 * Implement this method to do the <i>get()</i> operation for non-described
	 * attributes. By default it returns <i>null</i>.
	 */
	public Object customGet(String propertyName) {
		return null;
	}

	/**
	 * Implement this method to do the <i>put()</i> operation for non-described
	 * attributes. By default it does nothing and returns <i>null</i>.
	 */
	public Object customSet(String propertyName, Object propertyValue) {
		return null;
	}

	/** Implement this method to return the keys of non-described entries. */
	public Object[] customKeys() {
		return null;
	}

	/**
	 * Implement this method to assist {@link #size()} with the size of the
	 * actual content of the instance.
	 */
	public int customSize() {
		return 0;
	}

	/** Implement this method to assist {@link #containsProperty(Object)}. */
	public boolean customContainsProperty(Object propertyName) {
		return false;
	}

	/** Implement this method to assist {@link #remove(Object)}. */
	public Object customRemove(Object propertyName) {
		return null;
	}

	/**
	 * Utility method that introspects the given class and fills the given
	 * holder with the property descriptor data appropriate to it.
	 * <p>
	 * <b>Note:</b> for this method to work properly a positive number of of
	 * attributes must be defined in the class and/or superclasses.
	 * </p>
	 * 
	 * The List will contain 3 Maps: property name (<tt>String</tt>) to
	 * <tt>PropertyDescriptor</tt>, property name to attribute id (
	 * <tt>Long</tt>), and attribute id to property name.
	 * 
	 * @param clazz
	 *            the class on which to introspect.
	 * @param attributeDataHolder
	 *            the holder for the introspected property descriptor data.
	 *            If <tt>null</tt>, nothing is done.
	 */
	public static void buildBeanAttributeList(Class clazz, List attributeDataHolder) {
		BeanInfo beanInfo = null;
		PropertyDescriptor[] properties = null;
		// Ids are powers of two starting at 1 and double per kept property, so the 64th gets 1L <<
		// 63 and a 65th would get 0.
		long attributeId = 1;
		Map attributeDescriptorsMap = null, attributeIdsMap = null, attributeNamesMap = null;
		String propName = null;

		// can't do anything if the holder variable is not present
		if (clazz != null && attributeDataHolder != null) {
			// clear the holder first, then get the PropertyDescriptor list
			attributeDataHolder.clear();
			attributeDescriptorsMap = new HashMap(); // property name -> property
			// descriptor
			attributeIdsMap = new HashMap(); // property name -> property id
			attributeNamesMap = new HashMap(); // property id -> property name
			// in order to make subclasses work, introspect also the BasePersistentContent class
			Object[] classesToConsider = new Object[] { (basePersistentContentClass != null) ? basePersistentContentClass : (basePersistentContentClass = classForName("com.caldazo.persist.util.BasePersistentContent")), clazz };
			for (int j = 0; j < classesToConsider.length; j++) {
				try {
					beanInfo = Introspector.getBeanInfo((Class) classesToConsider[j]);
					properties = beanInfo.getPropertyDescriptors();
					for (int i = 0; i < properties.length; i++) {
						// Only readable, non-hidden properties are numbered; upper-casing makes
						// names differing only in case share one entry.
						if (!properties[i].isHidden() && properties[i].getReadMethod() != null) {
							propName = properties[i].getName().toUpperCase();
							attributeIdsMap.put(propName, new Long(attributeId));
							attributeNamesMap.put(new Long(attributeId), propName);
							attributeDescriptorsMap.put(propName, properties[i]);
							attributeId <<= 1;
						}
					}
				} catch (Exception ex) {
				} // if attr. data do not exist or corrupted, exit silently.
			}
			// Each insert at 0 pushes earlier entries back, giving the order descriptors, name to
			// id, id to name that lookups at indexes 0, 1 and 2 rely on.
			attributeDataHolder.add(0, attributeNamesMap);
			attributeDataHolder.add(0, attributeIdsMap);
			attributeDataHolder.add(0, attributeDescriptorsMap);
		}
	}

	/**
	 * Utility method that gets the number of bits set in the given long.
	 * 
	 * <b>Note</b>: this method only works for at maximum 64 attributes.
	 * 
	 * @return the number of set bits.
	 */
	private static long longBitCount(long lgValue) {
		// Hacker's delight
		long a = lgValue - ((lgValue >> 1) & 0x5555555555555555L);
		// Parallel bit count: 2-bit sums, 4-bit sums, then halves folded together; 0xB (binary
		// 1011) gives 3, and the result never exceeds 64.
		long c = (a & 0x3333333333333333L) + ((a >> 2) & 0x3333333333333333L);
		long n = c + (c >> 32);
		n = (n & 0x0F0F0F0F) + ((n >> 4) & 0x0F0F0F0F);
		n = (n & 0xFFFF) + (n >> 16);
		n = (n & 0xFF) + (n >> 8);
		return n;
	}

	/**
	 * Convenience, internal call to get a property value. It first checks if
	 * the property name is in the attribute property list, otherwise it assumes
	 * the value is the object's custom field.
	 * 
	 * @param propertyName
	 *            the property whose value is to be retrieved.
	 * @return the property value corresponding to the given property name.
	 */
	private final Object invokeGet(String propertyName) {
		Method getter = null;
		Map attrDesc = (Map) retrieveBeanAttributeData().get(0);
		if (attrDesc != null) {
			PropertyDescriptor pd = (PropertyDescriptor) attrDesc.get(propertyName);
			// Every stored descriptor has a read method, since only readable properties are
			// stored; a name without a descriptor is treated as custom.
			if (pd != null) {
				getter = pd.getReadMethod();
				if (getter != null) {
					try {
						// A null argument array is accepted as no arguments for a getter.
						return getter.invoke(this, null);
					} catch (IllegalArgumentException ex) {
						getTraceAccess().error(ex);
						getTraceAccess().error(new Exception("Please check release of Java VM and contact support."));
					} catch (IllegalAccessException ex) {
						getTraceAccess().error(ex);
					} catch (InvocationTargetException ex) {
						getTraceAccess().error(ex);
					}
					// After a logged failure null is returned, indistinguishable from a null
					// property value.
					return null;
				} else
					return null;
			}
		}
		// If the code reaches this point, then property is custom attribute.
		return customGet(propertyName);
	}

	/**
	 * Convenience, internal call to set a property value. If the property name
	 * is not found in the PropertyDescriptor list, then it's assumed to be a
	 * custom put operation instead.
	 * 
	 * @param propertyName
	 *            the property whose value is to be set.
	 * @param propertyValue
	 *            the new property value being set.
	 * @return the result of the setter invocation.
	 */
	private final Object invokeSet(String propertyName, Object propertyValue) {
		Method setter = null;
		Map attrDesc = (Map) retrieveBeanAttributeData().get(0);
		if (attrDesc != null) {
			PropertyDescriptor pd = (PropertyDescriptor) attrDesc.get(propertyName);
			if (pd != null) {
				// A read-only described property drops the value silently; customSet is not
				// consulted for it.
				setter = pd.getWriteMethod();
				if (setter != null) {
					try {
						Object[] newValues = new Object[1];
						newValues[0] = propertyValue;
						return setter.invoke(this, newValues);
					} catch (IllegalArgumentException ex) {
						getTraceAccess().error(ex);
					} catch (IllegalAccessException ex) {
						getTraceAccess().error(ex);
					} catch (InvocationTargetException ex) {
						getTraceAccess().error(ex);
					}
					return null;
				} else
					return null;
			}
		}
		// If the code reaches this point, then property is custom attribute.
		return customSet(propertyName, propertyValue);
	}

	/**
	 * To register an attribute's population and set the corresponding bit once
	 * and for all in the {@link #populatedAttributes} controling long.
	 */
	protected final void registerProperty(String propertyName) {
		// Unknown names are ignored; a set bit stays until remove or clear.
		Map attrIdMap = (Map) retrieveBeanAttributeData().get(1);
		if (attrIdMap != null) {
			Long attrId = (Long) attrIdMap.get(propertyName);
			if (attrId != null) {
				populatedAttributes |= attrId.longValue();
			}
		}
	}

	/**
	 * Filled on first use by buildBeanAttributeList.
	 */
	static Class basePersistentContentClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so callers
	 * need not handle a checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
