/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

import com.caldazo.jdbc.relation.traversal.FieldVisitor;
import com.caldazo.jdbc.relation.traversal.TraversalException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a relation, in order.
 */
public class FieldDescriptors {

    protected final List<FieldDescriptor> fields = new ArrayList<>();

    public void add(FieldDescriptor field) {
        fields.add(field);
    }

    public int size() {
        return fields.size();
    }

    public FieldDescriptor get(int index) {
        return fields.get(index);
    }

    /**
     * @return the index of the field of that name, or -1
     */
    public int indexOf(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getFieldName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public void accept(FieldVisitor visitor) throws TraversalException {
        for (FieldDescriptor field : fields) {
            visitor.visit(field);
        }
    }

    public String toString() {
        return fields.toString();
    }
}
