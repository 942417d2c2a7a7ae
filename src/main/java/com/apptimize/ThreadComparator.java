/*
 * Orders threads by the natural ordering of the LogCategory each thread maps to.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread lhs, Thread rhs) {
        return LogCategory.categoryForThread(lhs)
                .compareTo(LogCategory.categoryForThread(rhs));
    }
}
