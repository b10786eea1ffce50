/*
 * Declares three fetching modes as fixed instances of the project's Enum base, each with an
 * ordinal equal to its index in VALUES, so deserializing, looking up by ordinal and listing all go
 * through that one array.
 */
package com.caldazo.db.persist.transfer;

import com.caldazo.util.Enum;

import java.io.ObjectStreamException;
import java.util.Iterator;

public class FetchingMode extends Enum
{

    public static final FetchingMode BULK = new FetchingMode (0, "Bulk");
    public static final FetchingMode PIPELINED = new FetchingMode (1, "Pipelined");
    public static final FetchingMode PARALLEL = new FetchingMode (2, "Parallel pipelined");
    private static final long serialVersionUID = -77343327871410323L;
    private static final FetchingMode VALUES[] =
        {
            BULK, PIPELINED, PARALLEL
        };
    public static final String FETCHING_MODE_PROCPARM = "fetchingMode";

    public FetchingMode (int ordinal, String name)
    {
        super (ordinal, name);
    }

    protected Object readResolve ()
        throws ObjectStreamException
    {
        // Returns the shared instance for the read ordinal, so a deserialized PIPELINED (ordinal
        // 1) is VALUES[1] itself, which needs every ordinal to match its array position.
        return VALUES[getOrdinal ()];
    }

    public Iterator iterator ()
    {
        return new Enum.EnumIterator (this, BULK, VALUES);
    }

    public static Enum getEnumeration (int ord)
    {
        return getEnumeration (ord, VALUES);
    }

    public static Iterator listAll ()
    {
        return VALUES[0].iterator ();
    }

}
