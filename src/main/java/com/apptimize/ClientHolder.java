package com.apptimize;

import android.content.pm.PackageItemInfo;

/** A component (its package item: app, activity or service) with the GUID it registers through the API client. */
class ClientHolder {
    final PackageItemInfo parent;
    final ApiClient apiClient;
    volatile String guid;

    ClientHolder(PackageItemInfo parent, ApiClient apiClient, String guid) {
        this.parent = parent;
        this.apiClient = apiClient;
        this.guid = guid;
    }
}
