package com.apptimize;

// Marker type of ActivityCallbacks' package constructor.
final class ActivityMonitorTag {
}
