package com.apptimize;

/** Observes the pages of a pager; enclosing is the tree node of the pager, whose context the page descriptors are recorded under. */
class PagerObserver {
    final ViewTreeNode enclosing;

    PagerObserver(ViewTreeNode enclosing) {
        this.enclosing = enclosing;
    }
}
