package com.caldazo.db.persist.transfer;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**

The base class for all identifiable DBO objects.  We support
a Type Name setting, which indicates what type
should be defined in the database vendor for
the object.

This form allows the objects to behave as
identifiable objects making use of a consistent
identifier field id.  The id member is for this
purpose.  For identifiable DBO objects we
carry a nominated operation type, which is one
of UNSPECIFIED, DELETE, INSERT, UPDATE, FETCH.  The
operation type is part of the SQL object structure
and is read and written along with the id.

 */

public class IdentifiableDBO extends BaseDBO {

    /**
     * Flag for define operation type objects
     */
    public static final short UNSPECIFIED = 0;

    /**
      * Flag for define operation type objects
      */
     public static final short DELETE = 1;

    /**
     * Flag for define operation type objects
     */
    public static final short INSERT = 2;

    /**
     * Flag for define operation type objects
     */
    public static final short UPDATE = 3;

    /**
     * Flag for define operation type objects
     */
    public static final short FETCH = 4;

    /**
     Local operation type
     */
    private short operationType = UNSPECIFIED;

    /**
     The unique identifier for this object.
     */
    private long id = 0L;

    /**
     Construct a new identifiable DBO.

     @param	type	The SQL type name for this
     *					object.
     */
    public IdentifiableDBO (String type) {

        // Starts with id 0 and UNSPECIFIED until setters or readSQL change them.
        super(type);
    }

    /**
     Construct a new identifiable DBO.

     @param	type	The SQL type name for this
     *					object.
     @param id - the identifier for this object
     @param opType - the operation type for this object
     */
    public IdentifiableDBO (String type, long id, short opType) {

        super(type);

        this.setId (id);
        // Any short is accepted. Values outside 0..4 are stored as given and print as an empty
        // string.
        this.setOperationType(opType);
    }

    /**
     The unique identifier for this object
     */
    public final long getId () {
        return id;
    }

    /**
     The unique identifier for this object
     */
    public void setId (long id) {
        this.id = id;
    }

    /**
     Set the operation on this object.
     */
    public void setOperationType (short operationType) {
        this.operationType = operationType;
    }

    /**
     Read this raw object from the base SQL stream.

     @param	stream	The base SQL stream
     @param	typeName	The type name in use
     */
    public void readSQL (SQLInput stream, String typeName) throws SQLException {
        // Field order, a long id then a short operation type, must mirror writeSQL and the
        // attribute order of the database object type.
        this.id = stream.readLong ();
        this.operationType = stream.readShort();
    }

    /**
      Get the operation on this object.
    */
    public final short getOperationType () {
        return operationType;
    }

    /**
     Write this raw object out to the base SQL stream.

     @param	stream	The base SQL stream
     */
    public void writeSQL (SQLOutput stream) throws SQLException {
        // Same order as readSQL. Changing one without the other shifts every attribute.
        stream.writeLong (this.id);
        stream.writeShort (this.operationType);
    }

    /**
     Return the string representation.
     */
    public String toString () {
        // Only the operation is shown, never the id. UNSPECIFIED and unknown codes both give "",
        // so they cannot be told apart here.
        switch (operationType) {
            case UNSPECIFIED: return "";
            case DELETE:    return "[DELETE]";
            case INSERT:    return "[INSERT]";
            case UPDATE:    return "[UPDATE]";
            case FETCH:     return "[FETCH]";
            default: return "";
        }
    }

}
