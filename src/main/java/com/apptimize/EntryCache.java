/*
 * Access-ordered map from long keys to timing samples that, after an insert, drops its eldest
 * entry only if the map is over IdGenerator.maxEntries and that entry's count is zero, so the map
 * can grow past the limit while its eldest sample is in use.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class EntryCache extends LinkedHashMap<Long, TimingSample>
{
    final IdGenerator owner;


    EntryCache(final IdGenerator owner)
    {
        super(50, 0.5f, true);
        this.owner = owner;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<Long, TimingSample> entry) {
        return this.size() > IdGenerator.maxEntries && entry.getValue().count == 0;
    }
}
