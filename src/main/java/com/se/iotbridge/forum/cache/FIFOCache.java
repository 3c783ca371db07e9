/*
 * Keeps at most capacity entries and, when a new key arrives at a full cache, drops the entry
 * inserted earliest. Replacing a present key keeps its original slot, so an update never delays
 * that key's eviction.
 */
package com.se.iotbridge.forum.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class FIFOCache<S,T> {

    LinkedHashMap<S,T> cache;
    int capacity;
    public FIFOCache (int capacity)
    {
        // The argument only sizes the map's initial table; the bound itself is kept by put
        // comparing size with capacity.
        this.cache = new LinkedHashMap<S, T> (capacity);
        this.capacity = capacity;
    }

    public Optional<T> get (S key) //cache lookup
    {
        if (!this.cache.containsKey(key)) {
                return Optional.empty();
            }
            else {
                // A key stored with a null value also yields an empty Optional.
                return Optional.ofNullable(this.cache.get(key));

            }
    }

    public void put(S key, T value)
    {
        //if key already update
        if (cache.containsKey(key)){
            cache.replace(key,value);
        }

        //cache full: evict the oldest entry first
        else if (cache.size() == capacity) {
            // The map keeps insertion order, so the first entry is the oldest: with capacity 2,
            // putting a, b, then c removes a.
            Map.Entry<S, T> entry = cache.entrySet().iterator().next();
            cache.remove(entry.getKey());
            cache.put(key, value);
        }
        else{
            cache.put(key,value);
        }
    }

}
