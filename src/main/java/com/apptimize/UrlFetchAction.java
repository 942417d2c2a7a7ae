package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

/** Fetches one key list (a set of strings) by URL and puts it into the sink under that URL; a failed fetch removes the key. */
class UrlFetchAction extends ApptimizeTask {
    private final UrlFetchTask task;

    UrlFetchAction(UrlFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.configSource.fetchKeys(task.url, new ApiCallback<Set<String>>() {
            @Override
            public void onSkipped() {
            }

            @Override
            public void onNotModified() {
            }

            @Override
            public void onSuccess(Set<String> values, HttpURLConnection connection) {
                if (values != null) {
                    task.callback.putValues(task.url, values);
                } else {
                    task.callback.removeKey(task.url);
                }
            }

            @Override
            public void onFailure(HttpURLConnection connection) {
                task.callback.removeKey(task.url);
            }
        });
    }
}
