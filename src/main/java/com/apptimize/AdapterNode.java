/*
 * The tracker of an adapter view. Each time children are rebuilt, it keeps its DataSetObserver
 * registered on the view's current adapter and remembers the new children. When that adapter
 * reports changed data, an AdapterViewTask is posted to the view for every child that is a
 * ViewNode.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/** The tracker of an adapter view: when the adapter's data changes, its items look up their positions again. */
class AdapterNode extends ViewTracker {
    private final ActivityTaskQueue commands;
    private List<Tracked> items = new ArrayList<Tracked>();
    private Adapter observed;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    AdapterNode(View view, Node parent, Integer index, Factory factory) {
        super(view, parent, index, factory);
        this.commands = factory.getCommands();
    }

    @Override
    protected List<Tracked> buildChildren() {
        View view = getViewRef().get();
        Adapter adapter = view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter() : null;
        // Adapters are compared by identity: when adapter A is replaced by B, A is unregistered
        // and B registered; when B becomes null, B is only unregistered.
        if (adapter != observed) {
            if (observed != null) {
                observed.unregisterDataSetObserver(observer);
            }
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
            observed = adapter;
        }
        // Saved so that onDataChanged walks the latest children.
        items = super.buildChildren();
        return items;
    }

    private void onDataChanged() {
        View view = getViewRef().get();
        // Without a view there is nothing to post to, so the change is dropped.
        if (view == null) {
            return;
        }
        for (Tracked item : items) {
            // Children of other Tracked kinds are skipped.
            if (item instanceof ViewNode) {
                commands.postToView(view, new AdapterViewTask(this, (ViewNode) item));
            }
        }
    }
}
