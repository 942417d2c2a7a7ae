package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A node of the fragment tree: what it describes (descriptorContext) and the descriptors found under it, per context. */
class ViewTreeNode {
    final Object descriptorContext;
    private final Map<Object, List<Descriptor>> descriptors = new HashMap<>();

    ViewTreeNode(Object descriptorContext) {
        this.descriptorContext = descriptorContext;
    }

    /** Records the descriptor under the given context once. */
    synchronized void addDescriptor(Descriptor descriptor, Object context) {
        List<Descriptor> list = descriptors.get(context);
        if (list == null) {
            descriptors.put(context, list = new ArrayList<>());
        }
        if (!list.contains(descriptor)) {
            list.add(descriptor);
        }
    }
}
