/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.session.xml;

import com.caldazo.jdbc.namespace.NameSpaceException;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.dictionary.RelationException;
import com.caldazo.jdbc.relation.dictionary.Schema;
import com.caldazo.jdbc.relation.dictionary.SchemaBroker;
import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;
import com.caldazo.jdbc.session.ConnectionDataSource;
import com.caldazo.jdbc.session.Session;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;
import org.xml.sax.Attributes;

/**
 * Reads the session XML: the data source first, then the relations of its
 * schema, which go to the schema that the {@link SchemaBroker} holds for the
 * data source's user.
 * <pre>
 * &lt;session&gt;
 *   &lt;datasource driver="org.h2.Driver" url="jdbc:h2:mem:db;MODE=Oracle" user="sa" password=""/&gt;
 *   &lt;relation name="ITEM" refname="Item"&gt;
 *     &lt;field name="PKUID" type="VARCHAR" size="40" mandatory="true"/&gt;
 *     &lt;field name="PRICE" type="NUMBER"/&gt;
 *     &lt;index name="ITEM_PRICE" columns="PRICE"/&gt;
 *   &lt;/relation&gt;
 * &lt;/session&gt;
 * </pre>
 * Field types are VARCHAR, NUMBER, DATE and TIMESTAMP.
 */
public class SessionXMLBroker extends GenericSAXBroker {

    protected Session session;
    protected Schema schema;
    protected Relation relation;

    public SessionXMLBroker() throws ParsingException {
        load();
    }

    protected void load() throws ParsingException {
        elements.add(new GenericSAXElement("datasource") {
            public void handleStart(GenericSAXBroker broker, Attributes attributes) throws ParsingException {
                ConnectionDataSource source = new ConnectionDataSource(attributes.getValue("driver"),
                    attributes.getValue("url"), attributes.getValue("user"), attributes.getValue("password"));
                session = newSession(source);
                try {
                    schema = newSchema(SchemaNameSpace.getNameSpace(source.getUser()));
                } catch (NameSpaceException e) {
                    throw new ParsingException(e);
                }
            }
        });
        elements.add(new GenericSAXElement("relation") {
            public void handleStart(GenericSAXBroker broker, Attributes attributes) throws ParsingException {
                if (schema == null) {
                    throw new ParsingException("The datasource must come before the relations.");
                }
                relation = newRelation(attributes.getValue("name"), attributes.getValue("refname"));
            }

            public void handleEnd(GenericSAXBroker broker, String value) throws ParsingException {
                try {
                    schema.add(relation);
                } catch (RelationException e) {
                    throw new ParsingException(e);
                }
            }
        });
        elements.add(new GenericSAXElement("field") {
            public void handleStart(GenericSAXBroker broker, Attributes attributes) throws ParsingException {
                String size = attributes.getValue("size");
                try {
                    relation.add(newField(attributes.getValue("name"), newType(attributes.getValue("type")),
                        size == null ? 0 : Integer.parseInt(size), Boolean.parseBoolean(attributes.getValue("mandatory"))));
                } catch (IllegalArgumentException e) {
                    throw new ParsingException(e);
                }
            }
        });
        elements.add(new GenericSAXElement("index") {
            public void handleStart(GenericSAXBroker broker, Attributes attributes) {
                relation.addIndex(attributes.getValue("name"), attributes.getValue("columns"));
            }
        });
    }

    protected Session newSession(ConnectionDataSource source) {
        return new Session(source);
    }

    /**
     * @return the schema of the name space that the broker holds
     */
    protected Schema newSchema(SchemaNameSpace space) {
        return SchemaBroker.getSchemaBroker().register(space);
    }

    /**
     * @return the type of that name
     */
    protected TypeDescriptor newType(String name) {
        return TypeDescriptor.forName(name);
    }

    protected Relation newRelation(String name, String refName) {
        return new Relation(name, refName);
    }

    protected FieldDescriptor newField(String name, TypeDescriptor type, int size, boolean mandatory) {
        return new FieldDescriptor(name, type, size, mandatory);
    }

    public Session getSession() {
        return session;
    }

    public Schema getSchema() {
        return schema;
    }
}
