package com.apptimize;

class EmptyMarker {
    EmptyMarker() {
    }
}
