package com.apptimize;

import java.util.Map;

/** Accepts the set attributes that the app or the SDK describe, leaving out the SDK's own bookkeeping schemes. */
class DefaultEntryFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return entry.getValue() != null
                && KeyScheme.CONFIG_VALUES.getUnqualifiedKey(entry.getKey()) == null
                && KeyScheme.EXPOSURE_COUNTS.getUnqualifiedKey(entry.getKey()) == null;
    }
}
