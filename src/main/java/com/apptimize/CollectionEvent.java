/*
 * Builds the session-state event from a CollectionBuilder: the constructor copies the builder's
 * count, id set and SessionTimes list, and writeFields turns them into JSON fields.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Session-state record: a count (the config version), the enrolled ids and their SessionTimes. */
class CollectionEvent extends BaseEvent {
    private final int count;
    private final Set<Long> ids;
    private final List<SessionTimes> items;

    public static CollectionBuilder<?> create() {
        return new CollectionBuilderImpl(EventType.SESSION);
    }

    protected CollectionEvent(CollectionBuilder<?> builder) {
        super(builder);
        count = builder.getCount();
        // Null ids become an empty set, and the ids are copied into a HashSet, so duplicates
        // collapse and the written array follows that set's order.
        ids = builder.getIds() == null ? Collections.<Long>emptySet() : Collections.unmodifiableSet(new HashSet<>(builder.getIds()));
        items = builder.getItems() == null ? Collections.<SessionTimes>emptyList() : new ArrayList<>(builder.getItems());
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", count);
        object.put("", new JSONArray(ids));
        JSONArray array = new JSONArray();
        for (SessionTimes item : items) {
            // -1 marks an unset variant index or session version, and such items are skipped: of
            // items (2, 5) and (-1, 5), only the first is written.
            if (item.getVariantIndex() != -1L && item.getSessionVersion() != -1L) {
                array.put(item.toJson());
            }
        }
        object.put("", array);
    }
}
