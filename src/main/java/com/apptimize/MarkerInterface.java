/*
 * An empty interface: implementing it adds no methods, only the type itself.
 */
package com.apptimize;

public interface MarkerInterface {
}
