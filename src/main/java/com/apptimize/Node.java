package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A node of the tracked view tree: its description, the rules that reach it, its descriptor path and its subtree. */
public interface Node {
    JSONObject getJson() throws JSONException;

    ViewSnapshot getSnapshot();

    /** The descriptor path from the root to this node, as a new list. */
    List<Descriptor> getDescriptors();

    void collectNodes(Set<Node> nodes);

    /** Restores the values of the nodes of this subtree that are not in {@code nodes}. */
    void updateNodes(boolean forceMutate, Set<Node> nodes);
}
