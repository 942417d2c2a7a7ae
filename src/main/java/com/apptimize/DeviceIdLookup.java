/*
 * Runs under SyncRunner for DeviceIdFetch and writes its result into the reference that the fetch
 * reads afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the id the SDK keeps for this device for DeviceIdFetch. */
class DeviceIdLookup extends ApptimizeTask {
    final DeviceIdFetch fetch;
    final AtomicReference returnValue;

    DeviceIdLookup(final DeviceIdFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        final SdkSession session = Apptimize.session(fetch.getName());
        // With no session under the fetch's name, the reference keeps its initial null.
        if (session != null) {
            returnValue.set(session.getDeviceId());
        }
    }
}
