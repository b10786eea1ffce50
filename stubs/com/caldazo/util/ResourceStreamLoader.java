/*
 * Small replacement for the maker's com.caldazo.util library, written from
 * this code's calls: opens a resource from the class path, else a file.
 */
package com.caldazo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a named resource: first on the class path, then as a file.
 */
public class ResourceStreamLoader {

    /**
     * @return the stream, or null when the resource is not found
     */
    public InputStream getResourceAsStream(String name) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = (loader == null ? ResourceStreamLoader.class.getClassLoader() : loader).getResourceAsStream(name);
        if (in != null) {
            return in;
        }
        try {
            return new FileInputStream(name);
        } catch (IOException e) {
            return null;
        }
    }

    public void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }
}
