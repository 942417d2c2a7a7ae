/*
 * Ties one root view to the slice of the rule table that matches its descriptor. refresh selects
 * that slice and rebuilds the tracked tree through the Factory, and the constructor calls it, so a
 * new Tracker starts with both set. As a Node it exposes that tree for JSON output, node
 * collection and updates.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The root of one tracked view tree (an activity's window, a window root view or a fragment's view): its descriptor and the rules that reach it. */
class Tracker implements Node {
    private static final String TAG = Tracker.class.getSimpleName();
    private final Descriptor descriptor;
    /**
     * The root is held weakly so that tracking does not keep a destroyed view tree in memory; once
     * the view is collected, refresh empties the snapshot.
     */
    private final WeakReference<View> root;
    private final Factory factory;
    private ViewSnapshot snapshot = ViewSnapshot.empty();
    private Tracked tree;
    /**
     * A starting value of -1 makes the first refresh count as a rules change, unless the table's
     * own version is -1.
     */
    private int seenVersion = -1;

    private Tracker(Descriptor descriptor, View root, ViewSnapshot table, Factory factory) {
        this.descriptor = descriptor;
        this.root = new WeakReference<View>(root);
        this.factory = factory;
        refresh(table);
    }

    static Tracker forActivity(Activity activity, ViewSnapshot table, Factory factory) {
        // An activity is tracked at its window's decor view and described by its class alone.
        return new Tracker(EventDispatchers.create(ViewManager.STRINGS[1], activity.getClass(), null),
                activity.getWindow().getDecorView(), table, factory);
    }

    static Tracker forView(ViewRef ref, Activity activity, View view, ViewSnapshot table, Factory factory) {
        return new Tracker(EventDispatchers.create(ViewManager.STRINGS[0], view.getClass(), activity.getClass()), view, table, factory);
    }

    static Tracker forObject(Object object, View view, Integer position, ViewSnapshot table, Factory factory) {
        // Objects such as fragments are also told apart by their adapter position, which may be
        // null.
        return new Tracker(EventDispatchers.createForPosition(ViewManager.STRINGS[2], object.getClass(), null, position), view, table, factory);
    }

    /** Matches the rule table against this root and rescans the view tree; when the rules changed, every tracker matches them again. */
    void refresh(ViewSnapshot table) {
        View view = root.get();
        if (view == null) {
            snapshot = ViewSnapshot.empty();
            // The old tree is kept as it is.
            return;
        }
        boolean rulesChanged = table.getVersion() != seenVersion;
        seenVersion = table.getVersion();
        // Each selection gets its own new, empty binding map.
        snapshot = table.select(descriptor, new SnapshotRequest(factory.getResolver(), view, new HashMap<Binding<?, ?, ?>, Object>()));
        Tracked old = tree;
        tree = factory.createTracker(view, this, 0);
        // If the factory returns the node it already had and the table's version differs from the
        // last one seen, the node is refreshed explicitly. For example, a version change from 3 to
        // 4 with the same node calls tree.refresh(); a new node or an unchanged version skips it.
        if (rulesChanged && tree == old) {
            tree.refresh();
        }
    }

    /** The view tree as JSON; empty when it can't be described. */
    JSONObject toJson() {
        try {
            return getJson();
        } catch (JSONException e) {
            // The failure is logged with the descriptor, and an empty object is returned instead.
            Logger.warningWithThrowable(TAG, String.valueOf(descriptor), e);
            return new JSONObject();
        }
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return tree == null ? new JSONObject() : tree.getJson();
    }

    @Override
    public ViewSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public List<Descriptor> getDescriptors() {
        // The path holds only this root's descriptor, since the tracker is the top of its tree.
        List<Descriptor> path = new ArrayList<Descriptor>();
        path.add(descriptor);
        return path;
    }

    @Override
    public void collectNodes(Set<Node> nodes) {
        // Without a tree nothing is added; otherwise the tree is added along with everything it
        // collects below it.
        if (tree != null) {
            nodes.add(tree);
            tree.collectNodes(nodes);
        }
    }

    @Override
    public void updateNodes(boolean forceMutate, Set<Node> nodes) {
        // Updates pass straight to the tree, and a tracker with no tree does nothing.
        if (tree != null) {
            tree.updateNodes(forceMutate, nodes);
        }
    }
}
