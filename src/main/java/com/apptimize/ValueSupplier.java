/*
 * A single-method source that returns a Database from provide().
 */
package com.apptimize;

public interface ValueSupplier {
    Database provide();
}
