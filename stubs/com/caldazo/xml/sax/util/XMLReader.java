/*
 * Small replacement for the maker's com.caldazo.xml library, written from
 * this code's calls.
 */
package com.caldazo.xml.sax.util;

import com.caldazo.util.ResourceStreamLoader;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens an XML document named as a class path resource or a file.
 */
public final class XMLReader {

    private XMLReader() {
    }

    public static InputStream open(String resource) throws FileNotFoundException {
        InputStream in = new ResourceStreamLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException(resource);
        }
        return in;
    }
}
