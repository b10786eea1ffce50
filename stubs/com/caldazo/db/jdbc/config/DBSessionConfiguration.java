/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.config;

import com.caldazo.db.jdbc.config.session.SessionXMLBroker;
import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.jdbc.relation.Schema;
import com.caldazo.db.jdbc.session.DatabaseSession;
import com.caldazo.jdbc.session.xml.SessionXMLReader;
import com.caldazo.util.ResourceStreamLoader;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A database configuration read from a session XML file, a class path
 * resource or a file: its connection pool and its schema.
 */
public class DBSessionConfiguration {

    private final ResourceStreamLoader loader = new ResourceStreamLoader();
    protected Schema relationSchema;
    protected ConnectionPool connectionPool;

    public DBSessionConfiguration(String sessionFile) throws Exception {
        InputStream in = getInputStream(sessionFile);
        try {
            SessionXMLBroker broker = new SessionXMLBroker();
            new SessionXMLReader(broker).parse(in);
            relationSchema = broker.getSchema();
            connectionPool = broker.getConnectionPool();
        } finally {
            close(in);
        }
    }

    protected InputStream getInputStream(String name) throws FileNotFoundException {
        InputStream in = loader.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException(name);
        }
        return in;
    }

    protected void close(InputStream in) {
        loader.close(in);
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public Schema getSchema() {
        return relationSchema;
    }

    public DatabaseSession buildSession() {
        return new DatabaseSession(connectionPool);
    }
}
