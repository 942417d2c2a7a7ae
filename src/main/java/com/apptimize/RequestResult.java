package com.apptimize;

/** How a network request ended. */
enum RequestResult {
    SUCCESS, ERROR, CANCELLED, ABORTED
}
