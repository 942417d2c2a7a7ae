package com.apptimize;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * UserTagManager's step before a config is applied: finds the tag keys (key-list URLs) that the config's
 * conditions read, drops the tags no longer read, fetches the missing ones (ApiClient.fetchKeys) and goes on.
 */
class TagCallbacks implements Lifecycle, KeyValueSink {
    private static final String TAG = TagCallbacks.class.getSimpleName();
    final UserTagManager owner;

    TagCallbacks(UserTagManager owner) {
        this.owner = owner;
    }

    @Override
    public void sync(final Target target, final ApptimizeTask next) {
        final UserTagManager.listener listener;
        synchronized (owner) {
            listener = owner.listener;
        }
        if (!(target instanceof ExperimentConfig) || listener == null) {
            next.run();
            return;
        }
        owner.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> keys = UserTagManager.fetchKeys((ExperimentConfig) target, listener.currentSnapshot());
                    Map<String, Set<String>> tags = owner.getTags();
                    Set<String> unused = new HashSet<String>(tags.keySet());
                    unused.removeAll(keys);
                    if (!unused.isEmpty()) {
                        owner.removeTags(unused);
                    }
                    for (String key : keys) {
                        if (!tags.containsKey(key)) {
                            new UrlFetchTask(owner, key, TagCallbacks.this).run();
                        }
                    }
                } catch (RuntimeException e) {
                    Logger.warningTaggedWithThrowable(TAG, String.valueOf(target.getSequence()), e);
                } finally {
                    next.run();
                }
            }
        });
    }

    /** A config loaded from storage is applied with the tags at hand. */
    @Override
    public void loadLocal(Target target, ApptimizeTask next) {
        next.run();
    }

    @Override
    public void putValues(String key, Set<String> values) {
        owner.putTag(key, values);
    }

    @Override
    public void removeKey(String key) {
        Set<String> keys = new HashSet<String>();
        keys.add(key);
        owner.removeTags(keys);
    }
}
