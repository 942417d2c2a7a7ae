/*
 * Looks up the session registered under the fetch's name and writes its user id into the shared
 * AtomicReference. When there is no such session, the reference keeps its earlier value, which is
 * null as UserIdFetch creates it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the app's current user id for UserIdFetch. */
class UserIdLookup extends ApptimizeTask {
    final UserIdFetch fetch;
    final AtomicReference returnValue;

    UserIdLookup(final UserIdFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        final SdkSession core = Apptimize.session(fetch.getName());
        if (core != null) {
            returnValue.set(core.getUserId());
        }
    }
}
