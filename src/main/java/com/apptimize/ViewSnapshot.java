package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The view-rule table: a trie from descriptor paths to the actions set there in each config cycle; select() gives the part that reaches one node. */
class ViewSnapshot {
    static boolean active;
    private static final DefaultComparison COMPARISON = new DefaultComparison();

    private final List<BucketSelector> selectors = new ArrayList<BucketSelector>();
    private final List<Action> actions = new ArrayList<Action>();
    private Integer index;
    private int lastCycle;
    private int appliedCycle;
    private int version;

    /** The root table of a view engine. */
    static ViewSnapshot create() {
        return new ViewSnapshot();
    }

    /** A new child table of a trie node. */
    static ViewSnapshot obtain() {
        return new ViewSnapshot();
    }

    static ViewSnapshot empty() {
        return new ViewSnapshot();
    }

    /** A new config cycle id, greater than all before it. */
    synchronized Integer getCycleId() {
        return ++lastCycle;
    }

    boolean isEmpty() {
        return actions.isEmpty() && selectors.isEmpty();
    }

    /** Counts the cycles applied, so that trackers see when the rules changed. */
    int getVersion() {
        return version;
    }

    /** The actions set on the node itself. */
    List<Action> getActions() {
        return actions;
    }

    List<Change> getChanges() {
        List<Change> changes = new ArrayList<Change>();
        for (Action action : actions) {
            if (action instanceof Change) {
                changes.add((Change) action);
            }
        }
        return changes;
    }

    /** The newest cycle of the rules that reach the node, or null. */
    Integer getIndex() {
        return index;
    }

    /** Sets the actions at path[start..]: the first descriptor names the child, the rest goes below it. */
    void update(List<Descriptor> path, List<Action> entries, int start, int nonce) {
        synchronized (ViewSnapshot.class) {
            for (BucketSelector selector : selectors) {
                if (selector.getSource().equals(path.get(start))) {
                    selector.dispatch(path, entries, start + 1, nonce);
                    return;
                }
            }
            selectors.add(BucketSelector.create(path.subList(start + 1, path.size()), entries, path.get(start), nonce));
        }
    }

    /** Drops the rules of other cycles than nonce; true while the table still holds some. */
    static boolean advance(ViewSnapshot table, int nonce) {
        synchronized (ViewSnapshot.class) {
            for (Iterator<BucketSelector> it = table.selectors.iterator(); it.hasNext(); ) {
                if (!it.next().advanceTo(nonce)) {
                    it.remove();
                }
            }
            return !table.selectors.isEmpty();
        }
    }

    /** Makes the changes of one cycle the table's rules; an older cycle than the one applied last is ignored. */
    void apply(List<Change> changes, int nonce) {
        synchronized (ViewSnapshot.class) {
            if (nonce < appliedCycle) {
                return;
            }
            appliedCycle = nonce;
            version++;
            for (Change change : changes) {
                if (!change.getPath().isEmpty()) {
                    update(change.getPath(), Collections.<Action>singletonList(change), 0, nonce);
                }
            }
            advance(this, nonce);
        }
    }

    /** The rules below this table's children that match the node's descriptor. */
    ViewSnapshot select(Descriptor descriptor, SnapshotRequest request) {
        ViewSnapshot result = new ViewSnapshot();
        synchronized (ViewSnapshot.class) {
            for (BucketSelector selector : selectors) {
                if (selector.getSource().compare(descriptor, COMPARISON, request) >= 0) {
                    result.actions.addAll(selector.getPending());
                    result.selectors.addAll(selector.getStore().selectors);
                    if (result.index == null || result.index < selector.getVersion()) {
                        result.index = selector.getVersion();
                    }
                }
            }
        }
        return result;
    }
}
