/*
 * Mutable metadata record for one persistent type: its name, class, container, persist location,
 * factories, key generator ID and whether it is persisted. Each setter that takes a string or an
 * object rejects null, and the string setters also reject empty values. On rejection the setter
 * reports a coded error through the logger and throws PersistenceException, and the old value
 * stays in place. setPersistentClass also requires the class to implement the Persistent
 * interface, which is loaded once by name and cached in a static field. The constructor installs a
 * PersistentContentFactory as the default content factory, and persisted starts as true.
 */
package com.caldazo.persist.metadata;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.ContainerFactory;
import com.caldazo.persist.spi.BusinessKeyGenerator;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;
import com.caldazo.persist.util.ContentFactory;
import com.caldazo.persist.util.PersistentContentFactory;

public class GenericPersistentDescriptor implements
    PersistentDescriptor {

  /**
   * Like the other fields that have setters, this starts as null and cannot be set back to null,
   * because every such setter refuses null.
   */
  protected BusinessKeyGenerator businessKeyGenerator = null;

  /**
   * Persistent name assigned to the described persistent.
   */
  protected String persistentName = null;

  /**
   * Class of the described persistent object.
   */
  protected Class persistentClass = null;

  /**
   * Name of the container used for the described persistent object.
   */
  protected String containerName = null;

  /**
   * ContainerFactory used for the described persistent object.
   */
  protected ContainerFactory containerFactory = null;

  /**
   * Name used to identify the persistent location used in finding the correct persistent peer.
   */
  protected String persistLocation = null;

  /**
   * Persistent factory used for the described persistent object.
   */
  protected PersistentFactory persistentFactory = null;

  /**
   * Boolean defining whether the persistent object is to be persisted.
   */
  protected boolean persisted = true;

  /**
   * Key generator ID to use when looking up a key generator for persisting the described
   * persistent object.
   */
  protected String keyGeneratorFactoryID = null;

  /**
   * The constructor fills this and setContentFactory refuses null, so getContentFactory does not
   * return null through this class's own methods.
   */
  protected ContentFactory contentFactory = null;

  /*
   * Used for logging purposes.
   */
  protected CTLogger category = null;

  public GenericPersistentDescriptor() {

    // getClass() gives the runtime class, so a subclass gets a logger for itself rather than for
    // this class.
    this.category = LoggingManager.getLogger(this.getClass());
contentFactory = new PersistentContentFactory();
  }

  public String getKeyGeneratorFactoryID() {
    return this.keyGeneratorFactoryID;
  }

  public void setKeyGeneratorFactoryID(final String keyGeneratorFactoryID) throws
      PersistenceException {

    // The null check runs before the empty check, so length() is never called on null. A string of
    // spaces passes, because only length zero is rejected.
    if (keyGeneratorFactoryID == null) {
      this.category.error(57);
      throw new PersistenceException("The generator factory ID is null.");
    }

    if (keyGeneratorFactoryID.length() == 0) {
      this.category.error(58);
      throw new PersistenceException("The generator factory ID is empty");
    }

    this.keyGeneratorFactoryID = keyGeneratorFactoryID;
  }

  public boolean isPersisted() {
    return this.persisted;
  }

  public void setPersisted(final boolean persisted) {
    this.persisted = persisted;
  }

  public BusinessKeyGenerator getBusinessKeyGenerator() {
    return this.businessKeyGenerator;
  }

  public void setBusinessKeyGenerator(final BusinessKeyGenerator generator) throws
      PersistenceException {

    if (generator == null) {
      this.category.error(59);
      throw new PersistenceException("The business key is null.");
    }

    this.businessKeyGenerator = generator;
  }

  public String getPersistentName() {
    return this.persistentName;
  }

  public void setPersistentName(final String persistentName) throws PersistenceException {

    if (persistentName == null) {
      this.category.error(60);
      throw new PersistenceException("The persistent name is null.");
    }

    if (persistentName.length() == 0) {
      this.category.error(61);
      throw new PersistenceException("The persistent name is empty.");
    }

    this.persistentName = persistentName;
  }

  public Class getPersistentClass() {
    return this.persistentClass;
  }

  /**
   * Lazily filled cache of the Persistent interface's Class, shared by all instances and loaded by
   * name the first time setPersistentClass needs it.
   */
  static Class persistentInterfaceClass;

  public void setPersistentClass(final Class persistentClass) throws PersistenceException {

    if (persistentClass == null) {
      this.category.error(62);
      throw new PersistenceException("The persistent class is null.");
    }
    // The conditional either reuses the cached Class or loads and caches it, then tests
    // isAssignableFrom. A class implementing Persistent directly or through a superclass passes,
    // while String.class, for example, fails.
    if (!(persistentInterfaceClass != null ? persistentInterfaceClass :
          (persistentInterfaceClass = classForName("com.caldazo.persist.spi.Persistent"))).
        isAssignableFrom(persistentClass)) {
      // Both class names go into the argument array for error 167. The logger's return value
      // becomes the exception message, and the assignment after the throw does not run.
      Object args[] = {
          persistentClass.getName(), (persistentInterfaceClass != null ?
                                      persistentInterfaceClass :
                                      (persistentInterfaceClass =
                                       classForName(
                                           "com.caldazo.persist.spi.Persistent"))).
          getName()};
      throw new PersistenceException(this.category.error(167, args));
    }
    this.persistentClass = persistentClass;
  }

  public String getContainerName() {
    return this.containerName;
  }

  public void setContainerName(final String containerName) throws PersistenceException {

    if (containerName == null) {
      this.category.error(63);
      throw new PersistenceException("The container name is null.");
    }

    if (containerName.length() == 0) {
      this.category.error(64);
      throw new PersistenceException("The container name is empty.");
    }

    this.containerName = containerName;
  }

  public ContainerFactory getContainerFactory() {
    return this.containerFactory;
  }

  public void setContainerFactory(final ContainerFactory factory) throws PersistenceException {

    if (factory == null) {
      this.category.error(65);
      throw new PersistenceException("The container factory is null.");
    }

    this.containerFactory = factory;
  }

  public String getPersistLocation() {
    return this.persistLocation;
  }

  public void setPersistLocation(String persistLocation) throws PersistenceException {

    if (persistLocation == null) {
      this.category.error(66);
      throw new PersistenceException("The persist location is null.");
    }

    if (persistLocation.length() == 0) {
      this.category.error(67);
      throw new PersistenceException("The persist location is empty.");
    }

    this.persistLocation = persistLocation;
  }

  public PersistentFactory getPersistentFactory() {
    return this.persistentFactory;
  }

  public void setPersistentFactory(final PersistentFactory factory) throws
      PersistenceException {

    if (factory == null) {
      this.category.error(68);
      throw new PersistenceException("The persistent factory is null.");
    }

    this.persistentFactory = factory;
  }


public ContentFactory getContentFactory()
{
	return contentFactory;
}



public void setContentFactory(ContentFactory factory) throws PersistenceException
{
	// Unlike the other setters, this one takes its exception message from the logger's error call
	// rather than from a fixed string.
	if(factory==null)
	throw new PersistenceException(this.category.error(174));

	this.contentFactory = factory;
}


/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
 * original as its cause, so setPersistentClass needs no extra catch clause and the failure still
 * propagates.
 */
static Class classForName(String className)
{  try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
}



}
