/*
 * A task that finds the SDK session named by the fetch and stores that session's instant update
 * infos in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the instant updates and winners for InstantUpdateMapFetch. */
class InstantUpdateMapLookup extends ApptimizeTask {
    final InstantUpdateMapFetch fetch;
    final AtomicReference returnValue;

    InstantUpdateMapLookup(final InstantUpdateMapFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        final SdkSession session = Apptimize.session(fetch.getName());
        // With no such session, the reference is left as it was, so the caller sees its earlier
        // content.
        if (session != null) {
            returnValue.set(session.getInstantUpdateInfos());
        }
    }
}
