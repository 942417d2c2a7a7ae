package com.apptimize;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Makes the trackers of view trees, one per view, and finds the tracker of a view. */
class Factory {
    private final Resolver resolver;
    private final ActivityTaskQueue commands;
    private final Events events;
    private final Map<View, Tracked> trackers = Collections.synchronizedMap(new WeakHashMap<View, Tracked>());
    // where each tracker was placed last: its parent's identity and its index
    private final Map<Tracked, Long> places = Collections.synchronizedMap(new WeakHashMap<Tracked, Long>());

    Factory(ClassLoader loader, Resolver resolver, ActivityTaskQueue commands, Events events, AppContext context) {
        this.resolver = resolver;
        this.commands = commands;
        this.events = events;
    }

    Resolver getResolver() {
        return resolver;
    }

    ActivityTaskQueue getCommands() {
        return commands;
    }

    Events getEvents() {
        return events;
    }

    /** Where the runtime's method hooks report. */
    Resolver getHookManager() {
        return resolver;
    }

    boolean isTrackable(View view) {
        return view != null && !(view instanceof ViewStub);
    }

    /** The view's tracker under the parent: a known one is rescanned (and refreshed where it moved), a new one is built with its subtree. */
    Tracked createTracker(View view, Node parent, int index) {
        long place = ((long) System.identityHashCode(parent) << 32) | (index & 0xffffffffL);
        Tracked tracked = trackers.get(view);
        if (tracked != null) {
            Long last = places.put(tracked, place);
            if (last == null || last != place) {
                tracked.update(parent, index);
            }
            tracked.rebuild();
            return tracked;
        }
        if (parent instanceof AdapterNode) {
            tracked = new ViewNode(view, (AdapterNode) parent, index, this);
        } else if (view instanceof AdapterView) {
            tracked = new AdapterNode(view, parent, index, this);
        } else {
            tracked = new ViewTracker(view, parent, index, this);
        }
        trackers.put(view, tracked);
        places.put(tracked, place);
        tracked.attach();
        return tracked;
    }

    Tracked findTracker(View view) {
        return trackers.get(view);
    }
}
