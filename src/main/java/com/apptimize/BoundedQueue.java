package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

// A FIFO that keeps at most its capacity (the oldest go first); items() takes everything out.
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    synchronized Iterable<T> items() {
        List<T> out = new ArrayList<T>(items);
        items.clear();
        return out;
    }
}
