/*
 * Mirrors one Android view and keeps the snapshot its node selects for it. attach and refresh pick
 * a snapshot from the node, refresh child trackers, fire the snapshot's actions and keep its
 * changes, which onResume and onPause fire later by type. buildChildren builds one tracker per
 * trackable child, and rebuild swaps them for a fresh set. valueMap holds binding values;
 * refreshValues writes them back to the view when they differ. toJson serializes geometry,
 * descriptors, binding values and children. The updating flag and the inProgress set keep onMethod
 * from acting on callbacks while values are being refreshed or the same binding is being handled.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements Tracked {

    final static String TAG = ViewTracker.class.getSimpleName();

    /**
     * Filled once by the static initializer; entries serve as log prefixes, JSON keys and
     * change-type names elsewhere in this class.
     */
    static final String[] STRINGS = new String[27];

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // encoded and STRINGS both hold 27 entries, so each slot receives exactly one decoded
        // value.
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position: index 7 gives 7 % 5 = 2, so it uses the case-2 key.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 28;
                    break;
            }
            // XOR is its own inverse, so running the same key sequence over the output again
            // yields the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each result share the pooled instance of any equal string literal.
        return new String(chars).intern();
    }

    /**
     * Held weakly; each method here that reads it returns early or yields an empty result once the
     * view is collected.
     */
    private final WeakReference<View> viewRef;
    private Node node;
    private Integer viewIndex;
    private final Factory factory;
    final Resolver resolver;
    private final ActivityTaskQueue commands;
    private final Events events;

    ViewSnapshot snapshot;
    // current values of bindings by property
    Map<Binding<?, ?, ?>, Object> valueMap;

    /**
     * Once freeze sets it, update keeps the old node and viewIndex and updateNodes ignores calls
     * that are not forced; nothing here resets it.
     */
    private boolean frozen = false;
    private Integer lastIndex = null;

    private List<Tracked> children;
    /**
     * Replaced by each applied snapshot's changes; onResume and onPause fire events from it
     * according to change type.
     */
    List<Change> pendingChanges = new ArrayList<Change>();

    /**
     * True while refreshValues runs; onMethod ignores callbacks during that time.
     */
    boolean updating = false;
    /**
     * Bindings whose onMethod handling is underway, so a reentrant callback for the same binding
     * returns at once.
     */
    private Set<Binding<?, ?, ?>> inProgress = new HashSet<Binding<?, ?, ?>>();

    public ViewTracker(View view, Node node, Integer viewIndex, Factory factory) {
        viewRef = new WeakReference<View>(view);
        this.node = node;
        this.viewIndex = viewIndex;
        this.valueMap = new HashMap<>();
        this.factory = factory;
        this.resolver = factory.getResolver();
        this.commands = factory.getCommands();
        this.events = factory.getEvents();
        children = new ArrayList<Tracked>();
        this.snapshot = ViewSnapshot.empty();
    }

    @Override
    public void attach() {
        // Refresh runs before children exist, so the snapshot is applied with an empty child list
        // and the new child trackers are not refreshed by this call.
        refresh();
        children = buildChildren();
    }

    @Override
    public void update(Node node, Integer viewIndex) {
        if (!frozen) {
            this.node = node;
            this.viewIndex = viewIndex;
        }
        refresh();
    }

    @Override
    public void freeze() {
        this.frozen = true;
    }

    /**
     * A collected view yields an empty snapshot; otherwise the node's snapshot selects by this
     * view's descriptor and the current binding values.
     */
    private ViewSnapshot currentSnapshot() {
        View view = viewRef.get();
        if (view == null) {
            return ViewSnapshot.empty();
        }

        return node.getSnapshot().select(createViewDescriptor(view), new SnapshotRequest(resolver, view, valueMap));
    }

    @Override
    public void refresh() {
        applySnapshot(currentSnapshot());
    }

    private void applySnapshot(ViewSnapshot snapshot) {
        // Work is skipped only when both the old and new snapshots are empty; going from non-empty
        // to empty still runs the full update.
        if (this.snapshot.isEmpty() && snapshot.isEmpty()) {
            return;
        }

        // Logs the view index with the action count of the outgoing snapshot, before it is
        // replaced.
        TraceLog.logView(STRINGS[1] + viewIndex + STRINGS[2] + this.snapshot.getActions().size(), viewRef.get());
        this.snapshot = snapshot;

        // Children refresh after the new snapshot is stored and before its actions fire.
        for (Tracked child : children) {
            child.refresh();
        }

        for (Action action : this.snapshot.getActions()) {
            TraceLog.logAction(STRINGS[3], action);
            events.fire(action.getEvent());
        }
        pendingChanges = this.snapshot.getChanges();
        notifyLayout();
        lastIndex = snapshot.getIndex();
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return toJson();
    }

    /**
     * Only children the factory accepts get trackers, each given its position in the parent, so
     * indexes can skip: if child 1 is rejected, trackers get 0 and 2.
     */
    protected List<Tracked> buildChildren() {
        List<Tracked> children = new ArrayList<Tracked>();
        View view = viewRef.get();
        if(view == null) {
            return children;
        }

        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, nCount = viewGroup.getChildCount(); i < nCount; i++) {
                if (factory.isTrackable(viewGroup.getChildAt(i))) {
                    Tracked child = factory.createTracker(viewGroup.getChildAt(i), this, i);
                    children.add(child);
                }
            }
        }
        return children;
    }

    @Override
    public void rebuild() {
        // Old children receive updateNodes with the set of nodes under the new children; an old
        // tracker missing from that set rewrites its stored values to its view through
        // clearValues.
        List<Tracked> oldChildren = children;
        children = buildChildren();

        Set<Node> nodeSet = new HashSet<Node>();
        collectNodes(nodeSet);
        for (Tracked tracked : oldChildren) {
            tracked.updateNodes(false, nodeSet);
        }
    }

    @Override
    public void collectNodes(Set<Node> nodes) {
        for (Tracked tracked : children) {
            nodes.add(tracked);
            tracked.collectNodes(nodes);
        }
    }

    private JSONObject toJson() throws JSONException {
        commands.checkAttached();

        View view = viewRef.get();
        if(view == null) {
            return new JSONObject();
        }

        JSONObject json = buildViewJson(view);
        JSONArray jsonChildren = new JSONArray();
        // The resolver's property descriptions become the links array, and applyValues fills each
        // entry's value slot in place before it is stored.
        JSONArray jsonLinks = resolver.describe(view);

        applyValues(view, jsonLinks);

        if (jsonLinks.length() == 0) {
            Logger.verboseTagged(TAG, (STRINGS[21] + view.getClass().getName()));
        }

        for(Node child : children) {
            jsonChildren.put(child.getJson());
        }
        json.put(STRINGS[19], jsonChildren);

        json.put(STRINGS[20], jsonLinks);

        return json;
    }

    private void applyValues(View view, JSONArray actions) throws JSONException {
        for(int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String property = action.getString(STRINGS[5]);
            Binding<?, ?, ?> binding = resolver.findBinding(view, property);
            Object value;
            // A stored value wins over the entry's own field; containsKey is used so that a stored
            // null also wins.
            if(valueMap.containsKey(binding)) {
                value = valueMap.get(binding);
            } else {
                value = action.get(STRINGS[6]);
            }
            action.put(STRINGS[4], value);
        }

    }

    @Override
    public ViewSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public List<Descriptor> getDescriptors() {
        View view = viewRef.get();
        if(view == null) {
            return new ArrayList<Descriptor>();
        }

        // add requires the node's returned list to be modifiable; this view's descriptor goes
        // last.
        List<Descriptor> descriptors = node.getDescriptors();
        descriptors.add(createViewDescriptor(view));
        return descriptors;
    }

    protected Descriptor createViewDescriptor(View view) {
        return EventDispatchers.create(view.getClass(), STRINGS[18], viewIndex);
    }

    private JSONObject buildViewJson(View view) throws JSONException {
        Point location = ViewGeometry.getLocation(view);

        JSONObject json = new JSONObject();

        if (DebugFlags.dumpViewStrings) {
            json.put(STRINGS[11], JSONObject.quote(view.toString()));
        }

        // Left and top add the view's offsets to ViewGeometry's location, e.g. getLeft 10 with
        // location.x 40 gives 50.
        json.put(STRINGS[13], view.getLeft() + location.x);
        json.put(STRINGS[9], view.getClass().getName());
        json.put(STRINGS[17], Descriptor.toJson(getDescriptors()));
        json.put(STRINGS[8], getViewActions(view));
        json.put(STRINGS[16], buildTreeJson(view));
        json.put(STRINGS[15], view.getWidth());
        json.put(STRINGS[14], view.getTop() + location.y);
        json.put(STRINGS[12], view.getHeight());
        json.put(STRINGS[7], ViewGeometry.getDetails(view));
        // The clip flag is written only for view groups.
        if(view instanceof ViewGroup) {
            json.put(STRINGS[10], ViewUtils.isClipChildren((ViewGroup) view));
        }

        return json;
    }

    private JSONObject buildTreeJson(View view) throws JSONException {
        return new ScrollPositionJson(this, view);
    }

    protected JSONArray getViewActions(View view)  {
        JSONArray actions = new JSONArray();
        // Clickable views get a single action entry; other views get an empty array.
        if (view.isClickable()) {
            actions.put(STRINGS[0]);
        }
        return actions;
    }

    @Override
    public void updateNodes(boolean forceMutate, Set<Node> nodes) {
        // Children are always called with forceMutate false, so a forced call stops at frozen
        // children.
        if (frozen && !forceMutate) {
            return;
        }

        // Not among the given nodes: refresh the stored binding values.
        if (!nodes.contains(this)) {
            clearValues();
        }

        for (Node child : children) {
            child.updateNodes(false, nodes);
        }
    }

    private void clearValues() {
        refreshValues(Collections.<Binding>emptySet());
    }

    /**
     * refresh all values that are not in {@code skipped}
     */
    void refreshValues(Collection<Binding> skipped) {
        commands.checkUiThread();

        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The previous flag is saved so a nested call cannot reset updating while an outer call
        // still runs, and finally restores it even when an exception escapes.
        boolean wasUpdating = updating;
        updating = true;

        try {
            if (!valueMap.isEmpty()) {
                for (Map.Entry<Binding<?, ?, ?>, Object> entry : valueMap.entrySet()) {
                    Binding<?, ?, ?> binding = entry.getKey();
                    if (skipped.contains(binding)) {
                        continue;
                    }
                    // Defaults to true, so a failed read counts as a change and the stored value
                    // is written back.
                    boolean changed = true;
                    try {
                        // Example: stored 5 and the view reads 5, so equal is true and no write is
                        // posted.
                        changed = !JsonMapUtil.equal(binding.readValue(view), entry.getValue());
                    } catch (CheckFailure e) {
                        Logger.warningWithThrowable(TAG, (STRINGS[22] + binding.getName()), e);
                    } catch (JSONException e) {
                        Logger.warningWithThrowable(TAG, (STRINGS[23] + binding.getName()), e);
                    }
                    if (changed) {
                        final Object value = entry.getValue();
                        // Each differing binding gets its own BindingWriter carrying the stored
                        // value.
                        commands.postToView(view, new BindingWriter(this, binding, view, value));
                    }
                }
            }
        } finally {
            updating = wasUpdating;
        }
    }

    private void updateBinding(Binding<?, ?, ?> binding) {
        // Binding refreshes are accepted only on the main thread; any other thread gets an
        // IllegalStateException.
        if(!ProcessNames.isMainThread()) {
            throw new IllegalStateException(STRINGS[24]);
        }

        // Only bindings that already have a stored value are refreshed.
        if(!valueMap.containsKey(binding)) {
            return;
        }

        View view = viewRef.get();
        if(view == null) {
            return;
        }

        commands.runGuarded(new BindingRefresh(this, binding, view));
    }

    private void notifyLayout() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        commands.runOnView(view, new LayoutNotifier(this, view));
    }

    @Override
    public void onMethod(Binding binding, Method method) {
        // Callbacks during refreshValues, and repeated ones for a binding already being handled,
        // are dropped.
        if (updating) return;
        if (inProgress.contains(binding)) return;

        try {
            inProgress.add(binding);

            if (DebugFlags.recordMethods) {
                MethodRecorder.record(binding, method);
            }

            // updateBinding and then refresh both run while the binding is marked in progress, so
            // callbacks they trigger for it return at once.
            updateBinding(binding);

            refresh();
        } finally {
            // Removal sits in finally so an exception does not leave the binding blocked for later
            // callbacks.
            inProgress.remove(binding);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void onResume() {
        // Only changes of this type fire here; changes of the type onPause checks wait for that
        // call.
        for (Change change : pendingChanges) {
            if (change.getType().equals(STRINGS[26])) {
                events.fire(change.getEvent());
            }
        }
    }

    @Override
    public void onPause() {
        for (Change change : pendingChanges) {
            if (change.getType().equals(STRINGS[25])) {
                events.fire(change.getEvent());
            }
        }
    }
}
