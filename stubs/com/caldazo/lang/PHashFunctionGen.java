/*
 * Small replacement for the maker's com.caldazo.lang library, written from
 * this code's calls: builds a minimal perfect hash over the names added.
 */
package com.caldazo.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Collects names, then builds their {@link PHashFunction} by hash and
 * displace: the fullest buckets first, each given the first displacement that
 * puts all its names in free slots.
 */
public class PHashFunctionGen {

    private final LinkedHashSet<String> names = new LinkedHashSet<>();

    /**
     * @return false when the name is new, true when it was added before
     */
    public boolean add(String name) {
        return !names.add(name);
    }

    public PHashFunction getHash() {
        int size = Math.max(1, names.size());
        List<List<String>> buckets = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            buckets.add(new ArrayList<>());
        }
        for (String name : names) {
            buckets.get(Math.floorMod(PHashFunction.mix(name, 0), size)).add(name);
        }
        Integer[] order = new Integer[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> buckets.get(b).size() - buckets.get(a).size());
        int[] displacements = new int[size];
        boolean[] taken = new boolean[size];
        for (int bucket : order) {
            displacements[bucket] = place(buckets.get(bucket), taken, size);
        }
        return new PHashFunction(displacements, size);
    }

    public void debug() {
        System.err.println("Perfect hash over " + names.size() + " names: " + names);
    }

    private static int place(List<String> bucket, boolean[] taken, int size) {
        for (int d = 0; ; d++) {
            boolean[] trial = taken.clone();
            boolean free = true;
            for (String name : bucket) {
                int slot = PHashFunction.slot(name, d, size);
                if (trial[slot]) {
                    free = false;
                    break;
                }
                trial[slot] = true;
            }
            if (free) {
                System.arraycopy(trial, 0, taken, 0, size);
                return d;
            }
        }
    }
}
