package com.caldazo.db.persist.transfer;

import com.caldazo.db.jdbc.type.ActiveTypeSchema;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

import java.sql.SQLData;
import java.sql.SQLException;

/**

The base class for all DBO objects.  We support
a Type Name setting, which indicates what type
should be defined in the database vendor for
the object.

 */
public abstract class BaseDBO implements SQLData {

    /**
      The SQL type for this object.
	 */
    private final String type;

    /**
      The SQL type name for this object.
    */
    private String sqlTypeName = null;

    /**
     * Logger for this class
     */
    private static final CTLogger
    LOGGER =
    LoggingManager.getLogger (BaseDBO.class);


    /**
      Construct a new DBO.

	 @param	type	The SQL type name for this
     *					object.
	 */
    protected BaseDBO (String type) {
        // This is the logical key handed to the type schema, not the vendor SQL name itself.
        this.type = type;
    }

    /**
      Get the vendor-specific type name used to store data of
      this type in the database.

      @return The type name
    */
    public String getSQLTypeName () throws SQLException {
        // Resolved lazily and cached per instance. A null result is not cached, so it is retried
        // on the next call.
        if (null == sqlTypeName) {
            ActiveTypeSchema activeSchema = ActiveTypeSchema.getActiveTypeSchema ();

            sqlTypeName = activeSchema.resolveSQLName (type);

            if (LOGGER.isDebug4On ()) {
                LOGGER.debug4 (
                "SQLTypeName for " + getClass () + " is " + sqlTypeName);
            }
        }

        return sqlTypeName;
    }

}
