package com.apptimize;

/** Marks the constructors of ViewManager's listeners that ViewManager calls. */
final class ViewManagerTag {
    private ViewManagerTag() {
    }
}
