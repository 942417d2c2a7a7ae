package com.apptimize;

/** Walks a config tree and hands every node's conditions to a KeyCollector; it never stops the walk (returns false). */
class KeyRecordingMatcher extends AbstractEventVisitor {
    private final KeyCollector collector;

    KeyRecordingMatcher(KeyCollector collector) {
        this.collector = collector;
    }

    @Override
    public boolean visit(Rule node) {
        if (node instanceof ItemListProvider) {
            collector.collect(((ItemListProvider) node).getReady());
            collector.collect(((ItemListProvider) node).getPending());
        }
        boolean stop = false;
        for (Rule child : node.getChildren()) {
            stop |= child.matches(this);
        }
        return stop;
    }
}
