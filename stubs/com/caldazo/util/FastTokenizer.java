/*
 * Small replacement for the maker's com.caldazo.util library, written from
 * this code's calls: splits a string on delimiter characters.
 */
package com.caldazo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Splits a string into its tokens, as they stand, skipping empty ones.
 */
public class FastTokenizer {

    private final String delimiters;

    public FastTokenizer(String delimiters) {
        this.delimiters = delimiters;
    }

    public List parse(String text) {
        List tokens = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens;
    }
}
