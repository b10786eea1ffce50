package com.caldazo.persist.filter;

/**
 * Interface that provides a filter object. A filter is an
 * expression that contains configuration parameters that
 * determine which objects from from the entity manager
 * will be provided to the client. A filter is a boolean
 * expression that determines which object in the database
 * is valid. Filters are applied to a collection of
 * objects provided through a query.
 *
 */

public interface FilterFactory {

    /**
     * Gets a filter object
     * @return   A filter object
     * @exception FilterException If there is some problem with the filter
     */
    public Filter getFilter()
            throws FilterException;

}
