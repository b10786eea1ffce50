package com.caldazo.db.persist.transfer;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * The application persistence context DBO.  This
 * is a holder of context information (service type
 * and service id) that is passed to data-access
 * services.
 */
public final class ApplicationContextDBO extends BaseDBO {

    /**
     * Cached once per class, not per instance: after the first call every ApplicationContextDBO
     * returns this name and the base lookup is never repeated.
     */
    static private String sqlTypeName = null;

    /**
     * The service id, used to return results to this service
     */
    private int serviceId = -1;

  /**
   * The service type code written to the SQL stream.
   */
  private static final int SERVICE_OM_TYPE = 1;


  /**
   * The name of a procedure parameter that can be used to 
   * pass application context to a data-access services.
   */
  public static final String APP_CONTEXT_PROCPARM = "appContext";

   /**
    * Construct the default context DBO.
    */
    public ApplicationContextDBO () {
        super ("appl-context");
    }

    /**
     * Construct a context DBO for the given service.
     */
    public ApplicationContextDBO (int serviceId) {
        super ("appl-context");

        this.serviceId = serviceId;
    }


    /**
     * Returns the service id for this app context
     *
     * @return The service id
     */
    public final int getServiceId () {
        return serviceId;
    }

    /**
     * Return the service type code.
     */
    public final int getServiceType () {
        return SERVICE_OM_TYPE;
    }

    /**
     * Get the vendor-specific type name used to store data of
     * this type in the database.
     *
     * @return The type name
     */
    public String getSQLTypeName () throws SQLException {
          // A null result from the base leaves the cache empty, so the next call resolves again.
          if (null == sqlTypeName) {
              sqlTypeName = super.getSQLTypeName ();
          }

        return sqlTypeName;
    }

    /**
     * Read this raw object from the base SQL stream.
     *
     * @param   stream  The base SQL stream
     * @param   typeName    The type name in use
     */
    public void readSQL (SQLInput stream, String typeName) throws SQLException {
        // The service type is read and discarded. The order must match writeSQL: type first, then
        // id.
        stream.readInt ();                  // service type

        serviceId = stream.readInt ();
    }

    /**
     * Write this raw object out to the base SQL stream.
     *
     * @param   stream  The base SQL stream
     */
    public void writeSQL (SQLOutput stream) throws SQLException {
        // Always writes the fixed type code 1, whatever was read earlier.
        stream.writeInt (SERVICE_OM_TYPE);
        stream.writeInt (serviceId);
    }


    /**
     * Return the string representation.
     */
    public String toString () {
        return
            new StringBuffer ()
                .append ("Application persistence context for service ")
                .append (serviceId)
                .toString ();
    }
}
