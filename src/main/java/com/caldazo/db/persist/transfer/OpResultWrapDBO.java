package com.caldazo.db.persist.transfer;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**

Wrapper around a single operation result.

 */
public final class OpResultWrapDBO extends BaseDBO {

    /**
      The SQL type name for this object.
	 */
    static private String sqlTypeName = null;

    /**
     The wrapped result object
     */
    private OpResultDBO opResult = null;

      /**
		  Construct a op result wrap DBO.
	 */
    public OpResultWrapDBO () {
        // Left with a null result until readSQL runs.
        super ("op-result-wrap");
    }

    /**
       Construct a op result wrap DBO.
    */
    public OpResultWrapDBO (OpResultDBO opResult) {
        super ("op-result-wrap");

        this.opResult = opResult;
    }

    /**
       The wrapped operation result.
    */
    public final OpResultDBO getOpResult () {
        return opResult;
    }

    /**
       Write this raw object out to the base SQL stream.

       @param	stream	The base SQL stream
    */
    public final void writeSQL (SQLOutput stream)
        throws SQLException {

        // Read-only type, like OpResultDBO. Writing throws unchecked.
        throw new RuntimeException("OpResultWrapDBO cannot be written to SQL stream.");
    }

    /**
       Read this raw object from the base SQL stream.

       @param	stream	The base SQL stream
       @param	typeName	The type name in use
    */
    public final void readSQL (SQLInput stream, String typeName)
        throws SQLException {

        // readObject returns whatever class the connection's type map assigns to the nested SQL
        // type. Any other mapping fails this cast with ClassCastException. A null attribute leaves
        // opResult null.
        opResult = (OpResultDBO)stream.readObject ();
    }

    /**
      Get the vendor-specific type name used to store data of
      this type in the database.
    */
    public final String getSQLTypeName () throws SQLException {
        // Static cache shared by all instances, resolved once per class.
        if (null == sqlTypeName) {
            sqlTypeName = super.getSQLTypeName ();
        }

        return sqlTypeName;
    }

}
