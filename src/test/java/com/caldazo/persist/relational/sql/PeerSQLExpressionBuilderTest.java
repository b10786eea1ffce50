/*
 * Checks the SQL text that PeerSQLExpressionBuilder, the filter builder and the literal formatters
 * FormatInsertSQL and FormatUpdateSQL produce for the item relation. Through the parameters helper
 * it also checks which field each placeholder is bound to, and in what order. The schema is read
 * once for the class into the static mapping and relation that all three tests share.
 */
package com.caldazo.persist.relational.sql;

import static org.junit.Assert.assertEquals;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.relation.RelationLocator;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;
import com.caldazo.jdbc.session.xml.SessionXMLReader;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.persist.component.GenericSessionBuilderTest;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.relational.MappingResolver;
import com.caldazo.persist.relational.filter.FilterSQLBuilder;
import com.caldazo.persist.util.PersistentContent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL that the peers run, as the relational layer builds it. */
public class PeerSQLExpressionBuilderTest {

    static MappingResolver mapping;
    static Relation relation;

    @BeforeClass
    public static void readSchema() throws Exception {
        // Runs once for the class, so every test sees the same resolver, with the descriptor of
        // GenericSessionBuilderTest registered.
        new SessionXMLReader().parse(PeerSQLExpressionBuilderTest.class.getResourceAsStream("/persist/session.xml"));
        mapping = new MappingResolver(new RelationLocator(SchemaNameSpace.getNameSpace("sa")));
        mapping.register(GenericSessionBuilderTest.readDescriptor());
        relation = mapping.lookupRelation("item");
    }

    /**
     * Walks the expression with a visitor and lists one entry per placeholder, in visiting order:
     * a plain field gives its name, a field with a type gives name:type, and conditions add
     * nothing.
     */
    static List<String> parameters(Expression expression) throws Exception {
        final List<String> names = new ArrayList<>();
        expression.accept(new ConditionVisitor() {
            public void visit(Condition condition) {
            }

            public void visit(FieldDescriptor field) {
                names.add(field.getFieldName());
            }

            public void visit(FieldDescriptor field, TypeDescriptor type) {
                names.add(field.getFieldName() + ":" + type.getTypeName());
            }
        });
        return names;
    }

    @Test
    public void preparedStatementsNameTheirParametersInOrder() throws Exception {
        PeerSQLExpressionBuilder builder = new PeerSQLExpressionBuilder(mapping);
        Expression insert = builder.buildInsert("item");
        // The insert binds every column of the relation, in its declared order.
        assertEquals("INSERT INTO ITEM (PKUID,NAME,PRICE,CREATED) VALUES (?,?,?,?)", insert.format());
        assertEquals(Arrays.asList("PKUID", "NAME", "PRICE", "CREATED"), parameters(insert));

        PersistentContent data = new PersistentContent();
        data.put("PKUID", "1:1");
        data.put("PRICE", 3);
        data.put("NOTACOLUMN", "x");
        data.put("NAME", "pen");
        // The content holds PKUID, PRICE, NOTACOLUMN and NAME. The update sets PRICE then NAME in
        // the order they were put, drops NOTACOLUMN as no column of ITEM, and moves the key to the
        // WHERE clause, so its parameters run PRICE, NAME, PKUID.
        Expression update = builder.buildUpdate("item", data);
        assertEquals("UPDATE ITEM SET PRICE = ?, NAME = ? WHERE PKUID = ?", update.format());
        assertEquals(Arrays.asList("PRICE", "NAME", "PKUID"), parameters(update));
        // Building the update leaves the key in the content.
        assertEquals("1:1", data.getPKUID());

        assertEquals("DELETE FROM ITEM WHERE PKUID = ?", builder.buildDelete("item").format());
        Expression findPK = builder.buildFindPK("item");
        // A find by key selects all columns and binds only the key.
        assertEquals("SELECT PKUID,NAME,PRICE,CREATED FROM ITEM WHERE PKUID = ?", findPK.format());
        assertEquals(Arrays.asList("PKUID"), parameters(findPK));
    }

    @Test
    public void filterOperatorsFormatAsSQLAndReportTheirPlaceholders() throws Exception {
        FilterExpression filter = new FilterSQLBuilder(relation).filter()
            .field("NAME").equal("?").and()
            .field("PRICE").between("?", 5).or()
            .field("NAME").in(Arrays.asList("a", "b")).and()
            .field("NAME").notLike("?").and()
            .field("CREATED").isNull().and()
            .field("PRICE").greaterThan().maximum("PRICE")
            .end();
        // Operators are joined as written, with no parentheses added. Only the three ? literals
        // become placeholders, while 5, the quoted IN list and the MAX subquery are written
        // inline.
        assertEquals("ITEM.NAME = ? AND ITEM.PRICE BETWEEN ? AND 5 OR ITEM.NAME IN ('a','b')"
            + " AND ITEM.NAME NOT LIKE ? AND ITEM.CREATED IS NULL"
            + " AND ITEM.PRICE > (SELECT MAX(ITEM.PRICE) FROM ITEM)", filter.format());
        // The third placeholder, from NOT LIKE, is visited with its column type, so the helper
        // reports it as NAME:VARCHAR2.
        assertEquals(Arrays.asList("NAME", "PRICE", "NAME:VARCHAR2"), parameters(filter));

        Expression find = new PeerSQLExpressionBuilder(mapping).buildFind("item", filter);
        assertEquals("SELECT PKUID,NAME,PRICE,CREATED FROM ITEM WHERE " + filter.format(), find.format());
    }

    @Test
    public void literalStatementsQuoteTheirValues() throws Exception {
        PersistentContent data = new PersistentContent();
        data.put("PKUID", "1:2");
        data.put("NAME", "O'Brien");
        FormatInsertSQL insert = new FormatInsertSQL();
        insert.setRelation(relation);
        // The literal insert writes each column the content lacks as NULL and doubles the quote in
        // O'Brien.
        assertEquals("INSERT INTO ITEM(PKUID,NAME,PRICE,CREATED) VALUES ('1:2','O''Brien',NULL,NULL)", insert.format(data));

        FormatUpdateSQL update = new FormatUpdateSQL();
        update.setRelation(relation);
        assertEquals("UPDATE ITEM SET NAME='O''Brien' WHERE PKUID='1:2'", update.format(data));
        data.remove("NAME");
        // With only the key left there is no column to set, so the update formats to an empty
        // string.
        assertEquals("", update.format(data));
    }
}
