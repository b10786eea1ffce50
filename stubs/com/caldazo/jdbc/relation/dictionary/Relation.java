/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

import com.caldazo.jdbc.relation.traversal.RelationVisitor;
import java.util.ArrayList;
import java.util.List;

/**
 * A relation of the schema: a table with its fields and its indexes. Its
 * name, in upper case, is its table's; its reference name is how a program
 * may call it.
 */
public class Relation {

    private final String name;
    private final String refName;
    private final FieldDescriptors fields;
    private final List<String[]> indexes = new ArrayList<>();
    private SchemaNameSpace space;

    public Relation(String name, String refName) {
        this(name, refName, new FieldDescriptors());
    }

    protected Relation(String name, String refName, FieldDescriptors fields) {
        this.name = name.toUpperCase();
        this.refName = refName;
        this.fields = fields;
    }

    public String getRelationName() {
        return name;
    }

    public String getRefName() {
        return refName;
    }

    /**
     * @return the name that statements use for the table
     */
    public String getFullName() {
        return name;
    }

    public void setSchemaNameSpace(SchemaNameSpace space) {
        this.space = space;
    }

    public void add(FieldDescriptor field) {
        field.setRelation(this);
        fields.add(field);
    }

    /**
     * Adds an index over columns named in a comma separated list.
     */
    public void addIndex(String indexName, String columns) {
        indexes.add(new String[] {indexName, columns});
    }

    /**
     * @return each index as its name and its column list
     */
    public List<String[]> getIndexes() {
        return indexes;
    }

    public FieldDescriptors getFieldDescriptors() {
        return fields;
    }

    /**
     * @return the field of that name, or null
     */
    public FieldDescriptor lookup(String fieldName) {
        int index = lookupIndex(fieldName);
        return index < 0 ? null : fields.get(index);
    }

    /**
     * @return the position of the field of that name, or -1
     */
    public int lookupIndex(String fieldName) {
        return fieldName == null ? -1 : fields.indexOf(fieldName);
    }

    /**
     * @return the field names in their order
     */
    public String[] getPositionIndex() {
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getFieldName();
        }
        return names;
    }

    public boolean[] getMandatoryFields() {
        boolean[] mandatory = new boolean[fields.size()];
        for (int i = 0; i < mandatory.length; i++) {
            mandatory[i] = fields.get(i).isMandatory();
        }
        return mandatory;
    }

    public void accept(RelationVisitor visitor) {
        visitor.visit(this);
    }

    public String toString() {
        return name + fields;
    }
}
