package com.apptimize;

import java.net.URI;

// Asks the dashboard for an image; its bytes come back through ImageLoader.onDataReceived.
interface ImageRequester {
    void request(URI uri);
}
