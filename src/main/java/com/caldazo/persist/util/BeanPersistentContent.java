package com.caldazo.persist.util;

import com.caldazo.lang.CTStringBuffer;
import com.caldazo.lang.PHashFunction;
import com.caldazo.lang.PHashFunctionGen;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * A Content whose attributes are found through a hash: the hash of an upper-case name is both the
 * slot in BeanData's arrays and the bit in populatedAttributes. Indexes must stay below 64,
 * because Java uses only the low six bits of a long shift distance and index 64 would alias bit 0.
 */
public abstract class BeanPersistentContent implements Content {
	/**
	 * Arrays are sized by the hash and indexed by it; slots no name hashes to stay null.
	 */
	public static final class BeanData {
		// The names of the attributes, indexed by their hash
		public final String[] names;
		// The property descriptors of the attributes, indexed by their hash
		public final PropertyDescriptor[] descr;
		// The precomputed hash function
		public final PHashFunction hash;

		BeanData(String names[], PropertyDescriptor[] descr, PHashFunction hash) {
			this.names = names;
			this.descr = descr;
			this.hash = hash;
		}
	}

	//---- STATIC ----------------------------------------------------
	static final long serialVersionUID = -9218248731066683441L;
	/**
	 * Resource suffix for a precomputed hash: class com.x.Foo is looked up as com/x/Foo.phash.
	 */
	public static final String PHASH_EXTENSION = ".phash";

	//---- FIELDS ---------------------------------------------------

	/**
	 * Per thread recycled object used to avoid costly object creation when
	 * invoking setXXX
	 */
	private static final ThreadLocal tlObjectArray = new ThreadLocal();

	/** The identifier of the princial key. */
	private Object PKUID = null;
	/** To determine which of the 64 attributes in the bean have been populated. */
	private long populatedAttributes = 0L;

	//---- PUBLIC METHODS --------------------------------------------

	/** @see Content#size() */
	public final int size() {
		// Only hashed attributes count; this class has no custom part.
		return (int) longBitCount(populatedAttributes);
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
		registerProperty("PKUID");
	}

	/** @see Content#containsProperty(Object) */
	public final boolean containsProperty(Object propertyName) {
		BeanData data = retrieveBeanAttributeData();
		// A null name throws NullPointerException; names are hashed as given, so they must be
		// upper-case to match.
		int ndx = data.hash.hashCode(propertyName.toString());
		return (populatedAttributes & (1L << ndx)) != 0;
	}

	/** @see Content#remove(Object) */
	public final Object remove(Object propertyName) {
		BeanData data = retrieveBeanAttributeData();
		int ndx = data.hash.hashCode(propertyName.toString());
		if ((populatedAttributes & (1L << ndx)) == 0)
			return null;
		// Read before the setter is called with null, so the old value can be returned.
		Object propertyValue = invokeGet(data.descr[ndx]);
		try {
			// The one-element argument array is reused per thread and keeps the last value passed
			// until overwritten.
			Object[] param = (Object[]) tlObjectArray.get();
			if (param == null) {
				param = new Object[1];
				tlObjectArray.set(param);
			}
			param[0] = null;
			// A read-only property has no write method; the resulting exception is swallowed along
			// with setter failures, and the bit is still cleared.
			data.descr[ndx].getWriteMethod().invoke(this, param);
		} catch (Exception ex) {
		}
		populatedAttributes &= ~(1L << ndx);
		return propertyValue;
	}

	/** @see Content#keys() */
	public final Object[] keys() {
		BeanData data = retrieveBeanAttributeData();
		// Keys come out in hash index order, not declaration order.
		Object[] result = new Object[(int) longBitCount(populatedAttributes)];
		int ndx = 0;
		for (int i = 0; i < data.names.length; i++) {
			if ((populatedAttributes & (1L << i)) != 0)
				result[ndx++] = data.names[i];
		}
		return result;
	}

	/** @see Content#toKeyString() */
	public final String toKeyString() {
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
		BeanData data = retrieveBeanAttributeData();
		int ndx = data.hash.hashCode(propertyName.toString());
		if ((populatedAttributes & (1L << ndx)) == 0L) {
			return null;
		}
		return invokeGet(data.descr[ndx]);
	}

	/** @see Content#put(Object, Object) */
	public final void put(Object propertyName, Object value) {
		BeanData data = retrieveBeanAttributeData();
		int ndx = data.hash.hashCode(propertyName.toString());
		invokeSet(data.descr[ndx], value);
		// The bit is set whether or not the setter succeeded or the property is writable.
		populatedAttributes |= (1L << ndx);
	}

	public static PHashFunction precomputeHash(String className) {
		PHashFunction pf = null;
		try {
			Class clazz = Class.forName(className);
			pf = BeanPersistentContent.precomputeHash(clazz);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return pf;
	}

	public static PHashFunction precomputeHash(Class clazz) {
		PHashFunction pf = null;
		try {
			// Needs an accessible no-argument constructor; any failure is printed and null
			// returned.
			BeanPersistentContent content = (BeanPersistentContent) clazz.newInstance();
			BeanData data = content.retrieveBeanAttributeData();
			pf = data.hash;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return pf;
	}

	/** Read a precomputed hash in the class path */
	public static PHashFunction loadPrecomputedHash(Class clazz) {
		// Construct the resource name from the name of the class.
		String name = clazz.getName().replace('.', '/') + BeanPersistentContent.PHASH_EXTENSION;
		// Get the current class loader
		ClassLoader classLoader = ((beanPersistentContentClass != null) ? beanPersistentContentClass : (beanPersistentContentClass = classForName("com.caldazo.persist.util.BeanPersistentContent"))).getClassLoader();
		// Load the precomputed hash resource from the current classpath.
		InputStream stream = classLoader.getResourceAsStream(name);
		// Searched through BeanPersistentContent's class loader, not clazz's; null results when
		// the resource is missing, unreadable or not a PHashFunction.
		if (stream != null) {
			PHashFunction pf = null;
			ObjectInputStream ostream = null;
			try {
				// Load the phash file from the classpath
				ostream = new ObjectInputStream(stream);
				Object value = ostream.readObject();
				if (value instanceof PHashFunction) {
					pf = (PHashFunction) value;
				} else {
					pf = null;
				}
			} catch (Exception e) {
				pf = null;
			} finally {
				if (ostream != null) {
					try {
						ostream.close();
					} catch (Exception e) {
					}
					ostream = null;
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
					stream = null;
				}
			}
			return pf;
		}
		return null;
	}

	/** @see Content#clear() */
	public final void clear() {
		BeanData data = retrieveBeanAttributeData();
		// Only populated slots are nulled, failures ignored; all bits are reset afterwards.
		for (int i = 0; i < data.names.length; i++) {
			if ((populatedAttributes & (1L << i)) != 0L)
				try {
					invokeSet(data.descr[i], null);
				} catch (Exception ex) {
				}
		}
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
			this.put(key, data.get(key));
		}
	}

	/**
	 * Takes an object as an argument and checks that all of its fields are
	 * identical to the fields in this object.
	 */
	public boolean allAttributesEqual(Content object) {

		// Only another BeanPersistentContent can match, so a BasePersistentContent with the same
		// keys and values is never equal.
		if (!(object instanceof BeanPersistentContent))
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

	public abstract BeanData retrieveBeanAttributeData();

	public abstract int hashCode();

	//---- ACCESSORS -------------------------------------------------
	/**
	 * Returns a trace access object suited to the current subclass for logging
	 * purposes.
	 */
	public abstract CTLogger getTraceAccess();

	/**
	 * Implement this method to do the <i>remove()</i> operation for
	 * non-described attributes. By default it returns <i>null</i>.
	 */
	public Object customRemove(Object propertyName) {
		return null;
	}

	/**
	 * IntrospectionException becomes IllegalArgumentException; names are upper-cased like the
	 * lookups expect.
	 */
	private static void processBeanAttributeClass(Class clazz, PHashFunctionGen gen, ArrayList names, ArrayList descriptors) {
		BeanInfo beanInfo = null;
		PropertyDescriptor[] properties = null;
		try {
			beanInfo = Introspector.getBeanInfo(clazz);
		} catch (IntrospectionException ex) {
			throw new IllegalArgumentException("Can't introspect " + clazz.getName() + ": " + ex.toString());
		}
		properties = beanInfo.getPropertyDescriptors();
		for (int i = 0; i < properties.length; i++) {
			if (!properties[i].isHidden() && properties[i].getReadMethod() != null) {
				String propName = properties[i].getName().toUpperCase();
				if (gen.add(propName) == false) {
					names.add(propName);
					descriptors.add(properties[i]);
				}
			}
		}
	}

	/**
	 * Utility method that introspects the given class and builds the bean data
	 * appropriate to it: the attribute names, their property descriptors and
	 * the hash function mapping attribute names to indexes.
	 * <p>
	 * <b>Note:</b> for this method to work properly a positive number of of
	 * attributes must be defined in the class and/or superclasses.
	 * </p>
	 * 
	 * @param clazz
	 *            the class on which to introspect.
	 */
	public static BeanData buildBeanAttributeList(Class clazz) {
		return buildBeanAttributeList(new Class[] { clazz }, null);
	}

	public static BeanData buildBeanAttributeList(Class clazz, PHashFunction defaultHash) {
		return buildBeanAttributeList(new Class[] { clazz }, defaultHash);
	}

	public static BeanData buildBeanAttributeList(Class[] classes) {
		return buildBeanAttributeList(classes, null);
	}

	public static BeanData buildBeanAttributeList(Class[] classes, PHashFunction defaultHash) {
		ArrayList namesAL = new ArrayList();
		ArrayList descriptorsAL = new ArrayList();
		PHashFunctionGen gen = new PHashFunctionGen();
		if (classes != null) {
			for (int i = 0; i < classes.length; i++) {
				processBeanAttributeClass(classes[i], gen, namesAL, descriptorsAL);
			}
		}
		// in order to make subclasses work, introspect also the BeanPersistentContent class
		processBeanAttributeClass((beanPersistentContentClass != null) ? beanPersistentContentClass : (beanPersistentContentClass = classForName("com.caldazo.persist.util.BeanPersistentContent")), gen, namesAL, descriptorsAL);
		// BeanPersistentContent is introspected after the given classes, so its own properties,
		// such as PKUID, always get slots.
		PHashFunction pf = null;
		// With defaultHash the generator's hash is unused; defaultHash must map every collected
		// name below its size or the array stores throw.
		if (defaultHash == null) {
			pf = gen.getHash();
			gen.debug();
		} else {
			pf = defaultHash;
		}
		String attrNames[] = new String[pf.size()];
		PropertyDescriptor attrProps[] = new PropertyDescriptor[attrNames.length];

		for (int i = 0; i < descriptorsAL.size(); i++) {
			int ndx = pf.hashCode((String) namesAL.get(i));
			// Two names hashing to one index overwrite each other; the later one stays.
			attrNames[ndx] = (String) namesAL.get(i);

			// Diagnostic output only when the hash was generated here.
			if (defaultHash == null)
				System.err.println("Attribute " + ndx + " " + attrNames[ndx]);
			attrProps[ndx] = (PropertyDescriptor) descriptorsAL.get(i);
		}
		return new BeanData(attrNames, attrProps, pf);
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
		long c = (a & 0x3333333333333333L) + ((a >> 2) & 0x3333333333333333L);
		long n = c + (c >> 32);
		n = (n & 0x0F0F0F0F) + ((n >> 4) & 0x0F0F0F0F);
		n = (n & 0xFFFF) + (n >> 16);
		n = (n & 0xFF) + (n >> 8);
		return n;
	}

	/**
	 * Convenience, internal call to get a property value through its read
	 * method.
	 * 
	 * @param descr
	 *            the descriptor of the property whose value is to be retrieved.
	 * @return the property value, or <tt>null</tt> if the invocation failed.
	 */
	private final Object invokeGet(PropertyDescriptor descr) {
		try {
			// Stored descriptors always have a read method, since processBeanAttributeClass keeps
			// only readable properties.
			return descr.getReadMethod().invoke(this, null);
		} catch (IllegalArgumentException ex) {
			getTraceAccess().error(ex);
			getTraceAccess().error(new Exception("Please check release of Java VM and contact support."));
		} catch (IllegalAccessException ex) {
			getTraceAccess().error(ex);
		} catch (InvocationTargetException ex) {
			getTraceAccess().error(ex);
		}
		return null;
	}

	/**
	 * Convenience, internal call to set a property value through its write
	 * method.
	 * 
	 * @param descr
	 *            the descriptor of the property whose value is to be set.
	 * @param propertyValue
	 *            the new property value being set.
	 * @return the result of the setter invocation.
	 */
	private final Object invokeSet(PropertyDescriptor descr, Object propertyValue) {
		try {
			Object[] newValues = (Object[]) tlObjectArray.get();
			if (newValues == null) {
				newValues = new Object[1];
				tlObjectArray.set(newValues);
			}
			newValues[0] = propertyValue;
			// The argument slot is filled before this check, so a read-only property still leaves
			// the value in the thread's array.
			if (descr.getWriteMethod() == null) // a read-only property: nothing to set
				return null;
			return descr.getWriteMethod().invoke(this, newValues);
		} catch (IllegalArgumentException ex) {
			getTraceAccess().error(ex);
		} catch (IllegalAccessException ex) {
			getTraceAccess().error(ex);
		} catch (InvocationTargetException ex) {
			getTraceAccess().error(ex);
		}
		return null;
	}

	/**
	 * To register an attribute's population and set the corresponding bit once
	 * and for all in the {@link #populatedAttributes} controling long.
	 */
	protected final void registerProperty(String propertyName) {
		BeanData data = retrieveBeanAttributeData();
		// Sets the bit at the name's hash index without checking that the name is a known
		// attribute.
		int ndx = data.hash.hashCode(propertyName);
		populatedAttributes |= (1L << ndx);
	}

	/**
	 * Filled on first use by buildBeanAttributeList or loadPrecomputedHash.
	 */
	static Class beanPersistentContentClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
