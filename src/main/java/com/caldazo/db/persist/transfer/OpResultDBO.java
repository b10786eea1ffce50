package com.caldazo.db.persist.transfer;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**

Result of a database operation, read from the SQL stream as
operation type, number of rows, SQL code, source object and message.

 */
public final class OpResultDBO extends BaseDBO {

    /**
     * Procedure parameter names under which single and bulk results are bound.
     */
    public static final String OP_RESULT_PROCPARM = "result";

    public static final String BULK_RESULT_PROCPARM = "bulkresult";

    /**
     Indicator of source
     */
    private String srcObject = "";

    /**
     Indicator of number of rows effected
     */
    private long nbRows = 0;

    /**
     Indicator of text message result
     */
    private String message = "";

    /**
      SQL code of the result
    */
    private long sqlCode = 0;

    /**
      Builtin operation indicator
    */
    private short operationType = 0;

    /**
       Construct a op result DBO.
    */
    public OpResultDBO () {
        super ("op-result");
    }

    /**
       The source of the operation result.
    */
    public final String getSrcObject () {
        return srcObject;
    }

    /**
       A count of number of rows affected.
    */
    public final long getNbRows () {
        return nbRows;
    }

    /**
       A message associated with the result.
    */
    public final String getMessage () {
        return message;
    }

    /**
       The operation associates with the result
    */
    public final long getOperationType () {
        // The stored short is widened to long.
        return operationType;
    }

    /**
       The SQL code associates with the result
    */
    public final long getSqlCode () {
        return sqlCode;
    }

    /**
       Read this raw object from the base SQL stream.

       @param	stream	The base SQL stream
       @param	typeName	The type name in use
    */
    public final void readSQL (SQLInput stream, String typeName)
        throws SQLException {

        // Stream order is operation type, row count, SQL code, source, message. wasNull refers
        // only to the last read, so each check must follow its read at once.
        this.operationType = stream.readShort ();
        if (stream.wasNull ()) {
            this.operationType = 0;
        }

        this.nbRows = stream.readLong ();
        if (stream.wasNull ()) {
            this.nbRows = 0;
        }

        this.sqlCode = stream.readLong ();
        if (stream.wasNull ()) {
            this.sqlCode = 0;
        }

        this.srcObject = stream.readString ();
        if (stream.wasNull ()) {
            // A null source becomes "?", not "", so toString shows an unknown source explicitly.
            this.srcObject = "?";
        }

        this.message = stream.readString ();
        if (stream.wasNull ()) {
            // A null message becomes "", so getMessage never returns null after a read.
            this.message = "";
        }
    }

    /**
       Write this raw object out to the base SQL stream.

       @param	stream	The base SQL stream
    */
    public final void writeSQL (SQLOutput stream)
        throws SQLException {

        // Read-only type. This is an unchecked exception, so callers that only catch SQLException
        // will not catch it.
        throw new RuntimeException("OpResultDBO cannot be written to SQL stream.");
    }

    /**
       Return the string representation.
    */
    public final String toString () {
        StringBuffer sb = new StringBuffer ("[DB operation result:");

        sb.append ("source=");
        sb.append (getSrcObject ());

        sb.append (",");
        sb.append ("nb rows=");
        sb.append (getNbRows ());

        sb.append (",");
        sb.append ("SQL code=");
        sb.append (getSqlCode ());

        sb.append (",");
        sb.append ("message=");
        sb.append (getMessage ());

        sb.append (",");
        sb.append ("opType=");
        sb.append (getOperationType ());

        sb.append ("]");

        return sb.toString ();
    }

}
