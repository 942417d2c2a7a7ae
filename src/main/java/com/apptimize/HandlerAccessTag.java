package com.apptimize;

/** Marker type of CompositeHandler's dispatcher constructors (callers pass null). */
final class HandlerAccessTag {
    private HandlerAccessTag() {
    }
}
