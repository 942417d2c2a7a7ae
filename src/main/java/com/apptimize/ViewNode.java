package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

/** The tracker of an adapter view's item: it is placed by its adapter position, looked up again when the data changes. */
class ViewNode extends ViewTracker {
    private final AdapterNode list;

    ViewNode(View view, AdapterNode list, Integer index, Factory factory) {
        super(view, list, position(list, view, index), factory);
        this.list = list;
    }

    @Override
    public void update(Node node, Integer index) {
        View view = getViewRef().get();
        super.update(node, view == null ? index : position(list, view, index));
    }

    /** Places the item again by its current adapter position. */
    void update() {
        View view = getViewRef().get();
        if (view != null) {
            update(list, position(list, view, null));
        }
    }

    private static Integer position(AdapterNode list, View view, Integer index) {
        View adapterView = list.getViewRef().get();
        if (!(adapterView instanceof AdapterView)) {
            return index;
        }
        int position = ((AdapterView<?>) adapterView).getPositionForView(view);
        return position == AdapterView.INVALID_POSITION ? index : Integer.valueOf(position);
    }
}
