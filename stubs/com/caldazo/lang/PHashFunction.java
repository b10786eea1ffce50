/*
 * Small replacement for the maker's com.caldazo.lang library, written from
 * this code's calls: a minimal perfect hash over a fixed set of names.
 */
package com.caldazo.lang;

import java.io.Serializable;

/**
 * Minimal perfect hash function made by {@link PHashFunctionGen}: each name it
 * was built with maps to its own index below {@link #size()}. A name goes to a
 * bucket, and the bucket's displacement picks the slot.
 */
public class PHashFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int[] displacements;
    private final int size;

    PHashFunction(int[] displacements, int size) {
        this.displacements = displacements;
        this.size = size;
    }

    public int hashCode(String name) {
        int bucket = Math.floorMod(mix(name, 0), displacements.length);
        return slot(name, displacements[bucket], size);
    }

    public int size() {
        return size;
    }

    static int slot(String name, int displacement, int size) {
        return Math.floorMod(mix(name, displacement + 1), size);
    }

    static int mix(String name, int seed) {
        int h = 0x811c9dc5 ^ (seed * 0x9e3779b9);
        for (int i = 0; i < name.length(); i++) {
            h = (h ^ name.charAt(i)) * 0x01000193;
        }
        h ^= h >>> 15;
        return h * 0x2c1b3c6d;
    }
}
