/*
 * Keeps an ordered list of GroupItem values and converts it to and from a JSON array whose
 * elements are themselves arrays, one per item. fromJsonArray and toJsonArray both stop early once
 * LoopFlags.stop is set. getItems returns the backing list itself, so callers read and change the
 * same list this object holds.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayGroupList {
    private List<GroupItem> items;

    private ArrayGroupList(List<GroupItem> items) {
        this.items = items;
    }

    public static ArrayGroupList createEmpty() {
        return(new ArrayGroupList(new ArrayList<>()));
    }

    public static ArrayGroupList fromJsonArray(JSONArray json) throws JSONException {
        List<GroupItem> items = new ArrayList<>();
        for (int i = 0; i != json.length(); i++) {
            // getJSONArray throws JSONException when an element is not an array, which aborts the
            // whole parse with no partial result.
            items.add(GroupItem.fromJsonArray(json.getJSONArray(i)));
            if (LoopFlags.stop) {
                break;
            }
        }
        return (new ArrayGroupList(items));
    }

    public JSONArray toJsonArray() {
        JSONArray json = new JSONArray();
        for (GroupItem element : items) {
            json.put(element.toJson());
            if (LoopFlags.stop) {
                break;
            }
        }
        return json;
    }

    public List<GroupItem> getItems() {
        return this.items;
    }
}
