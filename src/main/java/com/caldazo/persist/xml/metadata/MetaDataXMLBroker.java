package com.caldazo.persist.xml.metadata;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.ContainerFactory;
import com.caldazo.persist.metadata.GenericPersistentDescriptor;
import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.persist.spi.BusinessKeyGenerator;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;

/** 
 * Parse the XML and set the persistent descriptor in the meta-data
 * registry. Use in conjunction with the MetaDataXMLReader class.
 *
 **/

public class MetaDataXMLBroker
    extends GenericSAXBroker {

    // The metadata for the persistent object.

    protected GenericPersistentDescriptor metadata = null;

    // The meta-data registry where to register the meta-data loaded.

    protected MetaDataRegistry registry = null;

    /** 
     * The Category used for the logging of this
     * object.
     *
     **/

    protected CTLogger category = null;

    /**
     * Creates a MetaDataXMLBroker instance.
     *
     **/

    public MetaDataXMLBroker(MetaDataRegistry pregistry)
        throws ParsingException {

        // Get the Category used for the logging of this
        // object.
    
        this.category = LoggingManager.getLogger(this.getClass());

        // Check parameters.

        if (pregistry == null) {

            // The registry is checked first, so a null registry fails construction before the
            // grammar is loaded.
            this.category.error(77);
            
            throw new ParsingException("The metadata registry is null.");
        }
        
        // Load the elements of the XML grammar in the
        // SAX handler.

        this.load();

        // Register the meta-data registry.

        this.registry = pregistry;
    }

    /**
     * Loads the element of the XML grammar used
     * to exchange meta-data.
     *
     **/

    protected void load()
        throws ParsingException {

        // Add all the elements to the handler.

        super.elements.add(new XMLBusinessKeyGenerator());
        // Each element binds one tag name to a broker method; most call a setter at the end of
        // their tag with the tag text.
        super.elements.add(new XMLContainerFactory());
        super.elements.add(new XMLContainerName());
        super.elements.add(new XMLKeyGeneratorID());
        super.elements.add(new XMLPersisted());
        super.elements.add(new XMLPersistentClass());
        super.elements.add(new XMLPersistentDescriptor());
        super.elements.add(new XMLPersistentFactory());
        super.elements.add(new XMLPersistentName());
        super.elements.add(new XMLPersistLocation());
        super.elements.add(new XMLDescriptorClass());
    }

    /**
     * Loads the persistent descriptor using the name
     * of the class.
     *
     * @param pname the name of the class
     *
     **/

    public void loadDescriptorClass(String pname)
        throws ParsingException {
    
        // Instantiate a persistent descriptor using the name
        // of the class specified.

        Object object = this.instantiate(pname);
        
        // Check that the persistent descriptor class is
        // orthogonal to the runtime persistent descriptor
        // interface.

        if (! (object instanceof PersistentDescriptor)) {
            
            // Message arguments: the configured class name and the interface it must implement.
            // The value returned by category.error becomes the exception argument.
            Object[] array = new Object[2];
            
            array[0] = pname;
            array[1] = PersistentDescriptor.class.getName();
            
            throw new ParsingException(this.category.error(78,array));
        }
        
        // Register the persistent descriptor instantiated.

        try {

            // A descriptor class is registered directly and is independent of the descriptor built
            // from the other tags.
            this.registry.register((PersistentDescriptor) object);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Register the meta-data to the meta-data registry.
     *
     **/

    public void register()
        throws ParsingException {

        // Register the persistent descriptor resulting
        // from the parsing of the XML.

        try {

            // Registers the descriptor built since the last reset. The next reset creates a new
            // object, so this one is not changed afterwards.
            this.registry.register(this.metadata);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Resets the meta-data broker.
     *
     **/

    public void reset() {
        // Each persistentdescriptor start replaces metadata, so values from the previous
        // descriptor do not carry over. Before the first reset, metadata is null.
        this.metadata = new GenericPersistentDescriptor();
    }

    /**
     * Sets the "is persisted" flag.
     *
     * @param pvalue the "is persisted" flag
     *
     **/

    public void setPersisted(String pvalue)
        throws ParsingException {

        // Check that the value to set is not null.

        if (pvalue == null) {

            // Logged before throwing, so the rejection is recorded even if the caller discards the
            // exception.
            this.category.error(86);

            throw new ParsingException("The persisted flag value is null.");
        }

        // Check that the value to set is not empty.

        if (pvalue.length() == 0) {

            // Only null and empty are rejected. Boolean.valueOf then maps any text other than
            // "true" in any case to false, e.g. "yes" or "1".
            this.category.error(87);

            throw new ParsingException("The persisted flag value is empty.");
        }

        // Set the "is persisted" flag.

        this.metadata.setPersisted(Boolean.valueOf(pvalue));
    }

    /**
     * Sets the container name.
     *
     * @param pname the container name
     *
     **/

    public void setContainerName(String pname)
        throws ParsingException {

        // Parsing the XML may have changed the container name 
        // set in meta-data.

        try {

            // No check is made here; a PersistenceException from the descriptor is wrapped as
            // ParsingException.
            this.metadata.setContainerName(pname);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Sets the container factory.
     *
     * @param pname the name of the container factory
     *
     **/

    public void setContainerFactory(String pname)
        throws ParsingException {

        // Instantiate a container factory using the name
        // of the class specified.

        Object object = this.instantiate(pname);
        
        // Check that the container factory class is
        // orthogonal to the runtime container factory
        // interface.

        if (! (object instanceof ContainerFactory)) {
            
            // Message arguments: the configured class name and the required interface.
            Object[] array = new Object[2];
            
            array[0] = pname;
            array[1] = ContainerFactory.class.getName();
            
            throw new ParsingException(this.category.error(80,array));
        }
        
        // Set the container factory instantiated.

        try {

            // The instance is created once per tag, and each occurrence of the tag replaces it.
            this.metadata.setContainerFactory((ContainerFactory) object);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Sets the key generator factory id.
     *
     * @param pvalue the key generator factory id
     *
     **/

    public void setKeyGeneratorFactoryID(String pvalue)
        throws ParsingException {

        // Parsing the XML may have changed the key generator
        // factory id set in meta-data.

        try {

            // No check is made here; a PersistenceException from the descriptor is wrapped as
            // ParsingException.
            this.metadata.setKeyGeneratorFactoryID(pvalue);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Sets the class of the persistent.
     *
     * @param pname the name of the persistent class
     *
     **/

    public void setPersistentClass(String pname)
        throws ParsingException {

        // Check that the name of the persistent class is not null.

        if (pname == null) {
            
            this.category.error(81);

            throw new ParsingException("The persistent class name is null.");
        }

        // Load the persistent class using its name.

        Class persistent = null;

        try {

            // Class.forName uses this class's loader and runs the class's static initialization.
            persistent = Class.forName(pname);

        } catch (Exception exception) {

            // Any loading failure, including ClassNotFoundException, is reported with the class
            // name and the cause message.
            Object[] array = new Object[2];

            array[0] = pname;
            array[1] = exception.getMessage();

            throw new ParsingException(this.category.error(82,array));
        }

        // Set the class of the persistent.

        try {

            // Unlike the other setters, any exception is wrapped here, not only
            // PersistenceException.
            this.metadata.setPersistentClass(persistent);

        } catch (Exception exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Sets the business key generator.
     *
     * @param pname the name of the business key generator
     *
     **/

    public void setBusinessKeyGenerator(String pname)
        throws ParsingException {

        // Instantiate a business key generator using the name
        // of the class specified.

        Object object = this.instantiate(pname);
        
        // Check that the business key generator class is
        // orthogonal to the runtime business key generator
        // interface.

        if (! (object instanceof BusinessKeyGenerator)) {
            
            // Message arguments: the configured class name and the required interface.
            Object[] array = new Object[2];
            
            array[0] = pname;
            array[1] = BusinessKeyGenerator.class.getName();
            
            throw new ParsingException(this.category.error(79,array));
        }
        
        // Set the business key generator instantiated.

        try {

            this.metadata.setBusinessKeyGenerator((BusinessKeyGenerator) object);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Sets the persistent name.
     *
     * @param pvalue the persistent name
     *
     **/

    public void setPersistentName(String pvalue)
        throws ParsingException {

        // Parsing the XML may have changed the persistent name
        // set in meta-data.

        try {

            // No check is made here; a PersistenceException from the descriptor is wrapped as
            // ParsingException.
            this.metadata.setPersistentName(pvalue);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }

    }

    /**
     * Sets the persist location.
     *
     * @param pvalue the persist location
     *
     **/

    public void setPersistLocation(String pvalue)
        throws ParsingException {

        // Parsing the XML may have changed the persist location
        // set in meta-data.

        try {

            // No check is made here; a PersistenceException from the descriptor is wrapped as
            // ParsingException.
            this.metadata.setPersistLocation(pvalue);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Sets the persistent factory.
     *
     * @param pname the name of the persistent factory
     *
     **/

    public void setPersistentFactory(String pname)
        throws ParsingException {

        // Instantiate a persistent factory using the name
        // of the class specified.

        Object object = this.instantiate(pname);
        
        // Check that the persistent factory class is
        // orthogonal to the runtime persistent factory
        // interface.

        if (! (object instanceof PersistentFactory)) {
            
            // Message arguments: the configured class name and the required interface.
            Object[] array = new Object[2];
            
            array[0] = pname;
            array[1] = PersistentFactory.class.getName();
            
            throw new ParsingException(this.category.error(83,array));
        }
        
        // Set the persistent factory instantiated.

        try {

            this.metadata.setPersistentFactory((PersistentFactory) object);

        } catch (PersistenceException exception) {

            throw new ParsingException(exception);
        }
    }

    /**
     * Instantiates an object using the specified class name.
     *
     * @param pclass the name of the class to instantiate
     *
     * @return the instantiated object
     *
     **/

    private Object instantiate(String pclass)
        throws ParsingException {

        // Check that the name of the class to instantiate is not
        // null.

        if (pclass == null) {

            // Null and empty names get distinct log entries before any reflection is attempted.
            this.category.error(84);

            throw new ParsingException("The name of the class is null.");
        }

        // Check that the name of the class to instantiate is not
        // empty.

        if (pclass.length() == 0) {

            this.category.error(88);

            throw new ParsingException("The name of the class is empty.");
        }

        // Instantiate the class using the name specified.

        Class clazz = null;

        try {

            // The class must be loadable by this class's loader and have an accessible no-argument
            // constructor. Loading also runs static initialization.
            clazz = Class.forName(pclass);

            return clazz.newInstance();

        } catch (Exception exception) {

            // Any reflection failure, including an exception thrown by the constructor, becomes a
            // ParsingException carrying the class name and the cause message.
            Object[] array = new Object[2];

            array[0] = pclass;
            array[1] = exception.getMessage();
            
            throw new ParsingException(this.category.error(85,array));
        }
    }
}
