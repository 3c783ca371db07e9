package com.se.iotbridge.forum.reader;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list as consecutive sub-lists of a given size (the last may be shorter).
 * Changes to the source list show through.
 */
public final class Partition<T> extends AbstractList<List<T>> {
    private final List<T> list;
    private final int size;

    private Partition(List<T> list, int size) {
        this.list = list;
        this.size = size;
    }

    /**
     * size must be at least 1. No copy is made, so every part reads the source list at the moment
     * it is fetched.
     */
    public static <T> List<List<T>> ofSize(List<T> list, int size) {
        return new Partition<>(list, size);
    }

    @Override
    public List<T> get(int index) {
        int start = index * size;
        return list.subList(start, Math.min(start + size, list.size()));
    }

    @Override
    public int size() {
        // Ceiling division: 10 elements in parts of 4 give 3 parts, of sizes 4, 4 and 2.
        return (list.size() + size - 1) / size;
    }
}
