/*
 * Small replacement for the maker's com.caldazo.log library, written from
 * this code's calls: hands out loggers over java.util.logging.
 */
package com.caldazo.log.manager;

import com.caldazo.log.spi.CTLogger;

/**
 * Gives the logger of a class.
 */
public final class LoggingManager {

    private LoggingManager() {
    }

    public static CTLogger getLogger(Class clazz) {
        return new CTLogger(clazz.getName());
    }

    /**
     * Gives a logger of the class under a name of its own, such as one
     * spooler's trace.
     */
    public static CTLogger getAdapterLogger(Class clazz, String adapter) {
        return new CTLogger(clazz.getName() + "." + adapter);
    }
}
