/*
 * Builds and caches, per table and class pair, a SpoolerHandler that inserts bean values into a
 * configured relation. There are two ways to find the getters: registerDirect uses java.beans
 * introspection over the whole class hierarchy, including the PKUID getter and setter, while
 * register calls a static findBeanData on a class that descends from BeanPersistentContent. Both
 * then walk the relation's field descriptors and match each column to a read method by its
 * upper-cased name. From the matches they build a parameterized INSERT string and a matching type
 * array, register a SpoolerContext with the Spooler, and store the resulting handler in the shared
 * map. Both registration methods are synchronized on the instance, so lookups and inserts into the
 * map do not interleave.
 */
package com.caldazo.persist.spooler;

import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptors;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.jdbc.type.simple.StringDescriptor;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.uid.KeyGenerator;
import com.caldazo.persist.util.BeanPersistentContent;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles mapping between java class and relation.
 */

public class SpoolerMap {
    /**
     * Cache of handlers keyed by "tableName.className". Both register methods read and write it
     * under the instance lock, so later calls for the same pair return the first handler built.
     */
    private final HashMap map = new HashMap();
    private final Spooler persistence;
    private final KeyGenerator keyGenerator;

    /**
     * Setup a map instance on top of the spooler and key generator.
     */

    public SpoolerMap(Spooler persistence, KeyGenerator keyGenerator) {
        this.persistence = persistence;
        this.keyGenerator = keyGenerator;
    }

      /**
       * Name of the public method that register looks up on the class and invokes statically with
       * no arguments.
       */
      static final String METHOD_NAME = "findBeanData";

      private final CTLogger trace = LoggingManager.getLogger(SpoolerMap.class);

    /**
     * Burn the CPU cycles registering a persistent object.
     * This process accesses several allocation-intensive reflection methods
     * so better pre-register the class if you can.
     */

    public synchronized SpoolerHandler registerDirect(Class clazz, String tableName) {
        // The key joins table and class, e.g. table ORDERS and class Order give "ORDERS.Order", so
        // one class can map to several tables, each with its own handler.
        SpoolerHandler handler = (SpoolerHandler)map.get(tableName + "." + clazz.getName());
        if (handler != null)
            return handler;
        //need PKUID setter/getter and a normal getters for everything else
        //we need slow code to get them. first of all - make a hierarhy
        ArrayList hierarhy = new ArrayList();
        // Collects clazz and every superclass up to Object, most-derived first at index 0.
        for (Class baseClass = clazz; baseClass != null; baseClass = baseClass.getSuperclass())
            hierarhy.add(baseClass);
        //now let's start from bottom
        HashMap getters = new HashMap();
        // Runs from Object down to clazz, so a getter found for a subclass overwrites a same-named
        // entry put there by a superclass.
        for (int i = hierarhy.size() - 1; i >= 0; i--) {
            processClass(getters, (Class)hierarhy.get(i));
        }
        Relation relation = persistence.getRelation(tableName);
        if (relation == null)
            throw new IllegalArgumentException("Persistence table not configured " + tableName);
        Method getPKUID = null;
        Method setPKUID = null;
        //does relation have PKUID
        int hasPKUID = relation.lookupIndex("PKUID") < 0 ? 0 : 1;
        if (hasPKUID > 0) {
            getPKUID = (Method)getters.get("PKUID");
            if (getPKUID == null) {
                throw new IllegalArgumentException(
                    "PKUID field is configured in relation but no getPKUID method found");
            }
            //find from bottom to top - i.e. we go from end of the hierarhy
            int i = hierarhy.size() - 1;
            // Starts with the most general class. The first class whose PKUID property has a write
            // method supplies the setter; a read-only PKUID there yields null and the search
            // continues toward clazz.
            while (setPKUID == null && i >= 0) {
                setPKUID = processSetPKUID((Class)hierarhy.get(i));
                i--;
            }
            // A missing setter is not an error; the handler then receives a null setPKUID.
            if (setPKUID == null && trace.isDebug1On()) {
                trace.debug1("No setPKUID method found for " + clazz.getName() + ". Assuming that PKUID is provided outside");
            }
        }
        //time to construct
        StringBuffer buf = new StringBuffer();
        buf.append("INSERT INTO ");
        buf.append(tableName);
        buf.append(" (");
        // PKUID, when present, is always the first column and first parameter, matching the
        // StringDescriptor added first to typeDescriptors.
        if (hasPKUID > 0)
            buf.append("PKUID");
        //for each column
        FieldDescriptors fds = relation.getFieldDescriptors();
        // Indexed like fds, so relationMandatory[i] is the flag for column i.
        boolean[] relationMandatory = relation.getMandatoryFields();
        ArrayList invoke = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList mandatoryFields = new ArrayList();
        ArrayList typeDescriptors = new ArrayList();
        if (hasPKUID > 0)
            typeDescriptors.add(new StringDescriptor());
        // True once a column name has been written, so separators go only between names.
        boolean needComma = hasPKUID > 0;
        for (int i = 0; i < fds.size(); i++) {
            FieldDescriptor fd = fds.get(i);
            String name = fd.getFieldName().toUpperCase();
            // PKUID is already placed first, so it is skipped here to avoid listing it twice.
            if (name.equalsIgnoreCase("PKUID"))
                continue;
            Method method = (Method)getters.get(name);
            // A column with no getter is rejected only if it is mandatory. Optional columns are
            // left out of the INSERT and the database receives no value for them.
            if (method == null) {
                if (relationMandatory[i])
                    throw new IllegalArgumentException(tableName + "." + name + " has not been defined in " + clazz.getName());
                if (trace.isDebug4On())
                    trace.debug4(tableName + ":" + name + " is not defined in " + clazz.getName());
                continue;
            }
            // invoke, names and mandatoryFields grow together, so entry k in each describes
            // parameter k + hasPKUID of the statement.
            invoke.add(method);
            names.add(name);
            mandatoryFields.add(Boolean.valueOf(relationMandatory[i]));
            if (needComma)
                buf.append(", ");
            needComma = true;
            buf.append(name);
            typeDescriptors.add(fd.getFieldType());
        }
        // The placeholder count is hasPKUID + names.size(). For example, PKUID plus columns A and
        // B gives "(PKUID, A, B) VALUES (?,?,?)".
        buf.append(") VALUES (");
        if (hasPKUID > 0) {
            buf.append("?");
            needComma = true;
        } else
            needComma = false;
        for (int i = 0; i < names.size(); i++) {
            if (needComma)
                buf.append(",");
            needComma = true;
            buf.append("?");
        }
        buf.append(")");
        //register to persistency
        TypeDescriptor[] types = new TypeDescriptor[typeDescriptors
            .size()];
        SpoolerContext pContext = new SpoolerContext(relation, SpoolerContext.PREPARED_STATEMENT);
        pContext.setInsertPreparedStatementStr(buf.toString());
        pContext.setInsertPreparedStatementTypes((TypeDescriptor[])typeDescriptors.toArray(types));
        // From here on the code uses the context returned by the spooler, and its identifier
        // becomes the handler's persistence index.
        pContext = persistence.registerPersistenceContext(pContext);
        int persistenceIndex = pContext.getIdentifier();
        if (trace.isDebug4On())
            trace.debug4(clazz.getName() + " registered with id " + persistenceIndex + " : "
                + pContext.getInsertPreparedStatementStr());
        //rework arrays
        String[] fieldNames = new String[names.size()];
        names.toArray(fieldNames);
        Method[] invokeMethods = new Method[invoke.size()];
        invoke.toArray(invokeMethods);
        boolean[] mandatory = new boolean[mandatoryFields.size()];
        // Unboxes the flags into a primitive array that lines up with fieldNames and
        // invokeMethods.
        for (int i = 0; i < mandatory.length; i++)
            mandatory[i] = ((Boolean)mandatoryFields.get(i)).booleanValue();
        //build and regsiter a handler
        handler = new SpoolerHandler(persistence, persistenceIndex, tableName, fieldNames.length + hasPKUID,
            invokeMethods, getPKUID, setPKUID, mandatory, fieldNames, keyGenerator, hasPKUID, trace);
        // The handler is cached only after the context has been registered; an exception before
        // this point leaves the map unchanged, so a later call retries from scratch.
        map.put(tableName + "." + clazz.getName(), handler);
        return handler;
    }

    /**
     * Adds each property's read method under its upper-cased name, skipping hidden and write-only
     * properties. Introspector also reports inherited properties, so each call can refill names
     * already put there by a superclass.
     */
    private void processClass(HashMap getters, Class clazz) {
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(clazz);
        } catch (IntrospectionException ex) {
            // Turns the checked introspection failure into an unchecked exception that propagates
            // out of the registration call.
            throw new IllegalArgumentException("Can't introspect " + clazz.getName() + ": " + ex.toString());
        }
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].isHidden() || properties[i].getReadMethod() == null)
                continue;
            String propName = properties[i].getName().toUpperCase();
            getters.put(propName, properties[i].getReadMethod());
        }
    }

    /**
     * Returns the write method of the property named PKUID, compared ignoring case, as seen on
     * clazz. It returns null when there is no such property or it has no setter, and throws if the
     * property is hidden.
     */
    private Method processSetPKUID(Class clazz) {
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(clazz);
        } catch (IntrospectionException ex) {
            throw new IllegalArgumentException("Can't introspect " + clazz.getName() + ": " + ex.toString());
        }
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++) {
            if (!"PKUID".equalsIgnoreCase(properties[i].getName()))
                continue;
            if (properties[i].isHidden())
                throw new IllegalStateException("Method " + clazz.getName() + ".getPKUID is not public");
            return properties[i].getWriteMethod();
        }
        return null;
    }

/**
     * SpoolerHandler registration for a given class provided with a
     * static findBeanData method. Normally the framework automatically
     * registers a new class, however if you experience visible performance
     * degradation related to introspection (e.g. a large or intensive system),
     * you can use this register method. It requires that the class provides
     * static BeanData findBeanData(); method and it should be called at least once
     * before first persist call, otherwise introspection will be performed
     * However no check is made that e.g. table name provided in the class match
     * the object registered for it.
     */

    public synchronized SpoolerHandler register(Class clazz, String tableName) {
        // Shares the cache and key format with registerDirect, so whichever method runs first for
        // a table and class pair decides the handler.
        SpoolerHandler handler = (SpoolerHandler)map.get(tableName + "." + clazz.getName());
        if (handler != null)
            return handler;
        //check that the class inherits from BeanPersistentContent
        Class baseClass = clazz;
        // Climbs until the direct superclass is BeanPersistentContent. Passing Object reaches
        // null, which means the class never inherits from it.
        for (;;) {
            if (baseClass == null)
                throw new IllegalStateException("Persisted class should inherit from BeanPersistentContent");
            Class nextClass = baseClass.getSuperclass();
            if (BeanPersistentContent.class.equals(nextClass))
                break;
            baseClass = nextClass;
        }
        //call static findBeanData method
        Method[] methods = clazz.getMethods();
        int index = 0;
        // Takes the first public method named findBeanData, including inherited ones, without
        // checking its parameters or modifiers.
        while (index < methods.length && !METHOD_NAME.equals(methods[index].getName()))
            index++;
        if (index >= methods.length)
            throw new IllegalStateException("Persisted class has no method " + METHOD_NAME);
        BeanPersistentContent.BeanData beanData;
        try {
            // Invokes with a null receiver. Any failure, such as a non-static method or a result
            // that is not BeanData, becomes an IllegalStateException.
            beanData = (BeanPersistentContent.BeanData)methods[index].invoke(null, null);
        } catch (Exception ex) {
            throw new IllegalStateException("Can't obtain bean data for the class " + clazz + ": "
                + ex.getMessage());
        }
        //look up the relation
        Relation relation = persistence.getRelation(tableName);
        if (relation == null)
            throw new IllegalArgumentException("Persistence table not configured " + tableName);
        //does relation have PKUID
        int hasPKUID = relation.lookupIndex("PKUID") < 0 ? 0 : 1;
        //time to construct
        StringBuffer buf = new StringBuffer();
        buf.append("INSERT INTO ");
        buf.append(tableName);
        buf.append(" (");
        if (hasPKUID > 0)
            buf.append("PKUID");
        //for each column
        FieldDescriptors fds = relation.getFieldDescriptors();
        boolean[] relationMandatory = relation.getMandatoryFields();
        ArrayList invoke = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList mandatoryFields = new ArrayList();
        ArrayList typeDescriptors = new ArrayList();
        if (hasPKUID > 0)
            typeDescriptors.add(new StringDescriptor());
        boolean needComma = hasPKUID > 0;
        for (int i = 0; i < fds.size(); i++) {
            FieldDescriptor fd = fds.get(i);
            String name = fd.getFieldName().toUpperCase();
            if (name.equalsIgnoreCase("PKUID"))
                continue;
            //try to find a name
            int nameIndex = 0;
            // Linear case-insensitive search of beanData.names; the matching index into
            // beanData.descr gives the property whose read method is used.
            while (nameIndex < beanData.names.length
                && !name.equalsIgnoreCase(beanData.names[nameIndex]))
                nameIndex++;
            // As in registerDirect, only a missing mandatory column throws, but an optional one is
            // skipped without a debug message.
            if (nameIndex >= beanData.names.length) {
                if (relationMandatory[i])
                    throw new IllegalArgumentException(tableName + "." + name + " has not been defined in "
                        + clazz.getName());
                continue;
            }
            invoke.add(beanData.descr[nameIndex].getReadMethod());
            names.add(name);
            mandatoryFields.add(Boolean.valueOf(relationMandatory[i]));
            if (needComma)
                buf.append(", ");
            needComma = true;
            buf.append(name);
            typeDescriptors.add(fd.getFieldType());
        }
        buf.append(") VALUES (");
        if (hasPKUID > 0) {
            buf.append("?");
            needComma = true;
        } else
            needComma = false;
        for (int i = 0; i < names.size(); i++) {
            if (needComma)
                buf.append(",");
            needComma = true;
            buf.append("?");
        }
        buf.append(")");
        //register to persistency
        TypeDescriptor[] types = new TypeDescriptor[typeDescriptors
            .size()];
        SpoolerContext pContext = new SpoolerContext(relation, SpoolerContext.PREPARED_STATEMENT);
        pContext.setInsertPreparedStatementStr(buf.toString());
        pContext.setInsertPreparedStatementTypes((TypeDescriptor[])typeDescriptors.toArray(types));
        pContext = persistence.registerPersistenceContext(pContext);
        int persistenceIndex = pContext.getIdentifier();
        //rework arrays
        String[] fieldNames = new String[names.size()];
        names.toArray(fieldNames);
        Method[] invokeMethods = new Method[invoke.size()];
        invoke.toArray(invokeMethods);
        boolean[] mandatory = new boolean[mandatoryFields.size()];
        for (int i = 0; i < mandatory.length; i++)
            mandatory[i] = ((Boolean)mandatoryFields.get(i)).booleanValue();
        //build and regsiter a handler
        handler = new SpoolerHandler(persistence, persistenceIndex, tableName, fieldNames.length + hasPKUID,
            invokeMethods, null, null, mandatory, fieldNames, keyGenerator, hasPKUID, trace);
        // This handler gets null PKUID getter and setter even when hasPKUID is 1, and it is cached
        // under the same key that registerDirect uses.
        map.put(tableName + "." + clazz.getName(), handler);
        return handler;
    }
}
