package com.apptimize;

import java.util.Map;

/** Chooses the attribute entries (qualified key, value) that PropertyStore.filter returns. */
public interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
