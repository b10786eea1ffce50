package com.caldazo.persist.filter;

/**
 * Exception used when there is some problem creating filters
 *
 */
public class FilterException extends Exception {

    /**
     * Empty constructor
     */
    public FilterException() {}


    /**
     * Eonstructor with the reason of why a problem has been thrown
     * @param   reason  The reason of the error
     */
    public FilterException(String reason) {
        // A null reason becomes an empty message, so getMessage() never returns null from this
        // constructor.
        super(reason == null ? "" : reason);
    }

    /**
     * Constructor to wrap other exceptions
     * @param   exception The exception to wrap
     */
    public FilterException(Exception exception) {
        // Only the wrapped exception's message is kept. A null exception gives an empty message.
        super(exception == null ? "" : exception.getMessage());
    }

}
