package com.caldazo.persist.component;

/**
 * This interface consists of constants of the configuration properties used to
 * construct the database connections pool.
 */
public interface SessionProperties {
   /**
    * Property keys for the session configuration file, the schema name and the maximum number of
    * peers.
    */
   public static final String SESSION_DB_CONFIG = "persist.session.db.config";

   public static final String SESSION_DB_SCHEMA = "persist.session.db.schema";

   public static final String SESSION_MAX_PEERS = "persist.session.max.peers";
}
