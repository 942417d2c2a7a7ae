package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

// The image URIs found while converting one set of changes' values.
class UriCollector {
    private final List<URI> uris = new ArrayList<URI>();

    synchronized void reset() {
        uris.clear();
    }

    synchronized void add(URI uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }
}
