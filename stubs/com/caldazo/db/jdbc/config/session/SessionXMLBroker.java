/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.config.session;

import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.jdbc.relation.Query;
import com.caldazo.db.jdbc.relation.Relation;
import com.caldazo.db.jdbc.relation.Schema;
import com.caldazo.db.jdbc.type.ActiveTypeSchema;
import com.caldazo.db.jdbc.type.custom.TranslatedType;
import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;
import com.caldazo.jdbc.session.ConnectionDataSource;
import com.caldazo.jdbc.session.Session;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;
import org.xml.sax.Attributes;

/**
 * Reads the session XML of the com.caldazo.jdbc grammar into a connection
 * pool and a schema of its own, with two more elements: the named queries
 * of a relation, and the database object types of logical type names; and
 * one more field type, TRANSLATED.
 * <pre>
 *   &lt;relation name="HILO" refname="HiLoTable"&gt;
 *     ...
 *     &lt;query name="UpdateHighID" attributes="HIGHID,HIGHID"&gt;UPDATE HILO SET HIGHID = ? WHERE HIGHID = ?&lt;/query&gt;
 *   &lt;/relation&gt;
 *   &lt;type name="op-result" sqlname="OP_RESULT_T"/&gt;
 * </pre>
 */
public class SessionXMLBroker extends com.caldazo.jdbc.session.xml.SessionXMLBroker {

    protected CTLogger category = LoggingManager.getLogger(getClass());

    public SessionXMLBroker() throws ParsingException {
        super();
    }

    protected void load() throws ParsingException {
        super.load();
        elements.add(new GenericSAXElement("query") {
            private String name;
            private String attributes;

            public void handleStart(GenericSAXBroker broker, Attributes attributes) {
                this.name = attributes.getValue("name");
                this.attributes = attributes.getValue("attributes");
            }

            public void handleEnd(GenericSAXBroker broker, String value) {
                ((Relation) relation).addQuery(new Query(name, value, attributes));
            }
        });
        elements.add(new GenericSAXElement("type") {
            public void handleStart(GenericSAXBroker broker, Attributes attributes) {
                ActiveTypeSchema.getActiveTypeSchema().add(attributes.getValue("name"), attributes.getValue("sqlname"));
            }
        });
    }

    protected Session newSession(ConnectionDataSource source) {
        return new ConnectionPool(source);
    }

    protected Schema newSchema(SchemaNameSpace space) {
        return new Schema(space);
    }

    /**
     * @return the type of that name, a new TRANSLATED type for each field
     */
    protected TypeDescriptor newType(String name) {
        return "TRANSLATED".equalsIgnoreCase(name) ? new TranslatedType() : super.newType(name);
    }

    protected Relation newRelation(String name, String refName) {
        return new Relation(name, refName);
    }

    protected FieldDescriptor newField(String name, TypeDescriptor type, int size, boolean mandatory) {
        return new FieldDescriptor(name, type, size, mandatory);
    }

    public ConnectionPool getConnectionPool() {
        return (ConnectionPool) session;
    }

    public Schema getSchema() {
        return (Schema) schema;
    }
}
