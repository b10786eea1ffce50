/*
 * Small replacement for the maker's com.caldazo.log library, written from
 * this code's calls: a logger over java.util.logging. There is no message
 * catalogue: a message is the class name, the numeric id and the arguments.
 */
package com.caldazo.log.spi;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class. The error methods log and return the message text, which
 * callers use as an exception message.
 */
public class CTLogger {

    private final Logger logger;
    private final String name;

    public CTLogger(String name) {
        this.name = name;
        this.logger = Logger.getLogger(name);
    }

    public String error(int id) {
        return log(Level.SEVERE, id, null, null);
    }

    public String error(int id, Object[] args) {
        return log(Level.SEVERE, id, args, null);
    }

    public String error(int id, Throwable cause) {
        return log(Level.SEVERE, id, null, cause);
    }

    public String error(int id, Object[] args, Throwable cause) {
        return log(Level.SEVERE, id, args, cause);
    }

    public String error(Throwable cause) {
        logger.log(Level.SEVERE, String.valueOf(cause), cause);
        return String.valueOf(cause);
    }

    public String fatal(int id) {
        return log(Level.SEVERE, id, null, null);
    }

    public String fatal(int id, Object[] args) {
        return log(Level.SEVERE, id, args, null);
    }

    public String fatal(Throwable cause) {
        return error(cause);
    }

    public String warn(int id, Object[] args) {
        return log(Level.WARNING, id, args, null);
    }

    public String trace(int id) {
        return log(Level.INFO, id, null, null);
    }

    public String trace(int id, Object[] args) {
        return log(Level.INFO, id, args, null);
    }

    public boolean isDebug1On() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isDebug2On() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isDebug3On() {
        return logger.isLoggable(Level.FINEST);
    }

    public boolean isDebug4On() {
        return logger.isLoggable(Level.FINEST);
    }

    public void debug1(String message) {
        logger.fine(message);
    }

    public void debug2(String message) {
        logger.finer(message);
    }

    public void debug3(String message) {
        logger.finest(message);
    }

    public void debug4(String message) {
        logger.finest(message);
    }

    private String log(Level level, int id, Object[] args, Throwable cause) {
        StringBuilder message = new StringBuilder(name).append(" [").append(id).append(']');
        if (args != null) {
            message.append(' ').append(Arrays.toString(args));
        }
        if (cause != null) {
            message.append(": ").append(cause);
        }
        String text = message.toString();
        logger.log(level, text, cause);
        return text;
    }
}
