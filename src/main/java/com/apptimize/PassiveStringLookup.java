package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the id the SDK keeps for this device for PassiveStringFetch. */
class PassiveStringLookup extends ApptimizeTask {
    final PassiveStringFetch fetch;
    final AtomicReference returnValue;

    PassiveStringLookup(final PassiveStringFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        final SdkSession session = Apptimize.session(fetch.getName());
        if (session != null) {
            returnValue.set(session.getDeviceId());
        }
    }
}
