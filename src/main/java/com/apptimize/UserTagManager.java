/*
 * Keeps a map from tag keys to sets of string values, persists it through a SettingsStore and
 * mirrors changes to a remote EventHandler built by RequestBuilder. The map is replaced, never
 * edited in place: putTag and removeTags copy it, change the copy and pass it to setTags. setTags
 * wraps the map as unmodifiable, sends it with its new checksum and requests a store sync.
 * restoreTags swaps in a map without sending or persisting and notifies the registered listener
 * through the executor. Tag reads and writes synchronize on the instance.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import lombok.SneakyThrows;

public class UserTagManager implements Evaluator {
    final static String tag;
    private static final String[] STRINGS;

    // Decodes the string table with a rotating XOR key.
    static {
        String[] table = new String[4];
        String[] target = table;
        int index = 0;
        String encoded = "";
        // State -1 fills slot 0, and states 0, 1 and 2 then fill slots 1, 2 and 3. State 2 also
        // publishes the table and sets tag to the class's simple name.
        int nextState = -1;
        decode:
        while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int slot = pos;
                    while (slot < work.length) {
                        char ch = work[slot];
                        int key;
                        // Five keys rotate by pos modulo 5, so pos 1 and pos 6 share a key.
                        switch (pos % 5) {
                            case 0:
                                key = 110;
                                break;
                            case 1:
                                key = 46;
                                break;
                            case 2:
                                key = 66;
                                break;
                            case 3:
                                key = 125;
                                break;
                            default:
                                key = 86;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    mode = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    int slot = limit;
                    switch (state) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            nextState = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            nextState = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            STRINGS = table;
                            tag = UserTagManager.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    private final SettingsStore store;
    final ApiClient configSource;
    private final TagCallbacks callbacks;
    public Lifecycle getCallbacks() { return callbacks; }
    final ExecutorService executor;

    private final AppContext settings;
    private EventHandler remote;
    /**
     * Read under the instance lock by restoreTags. When it is null, no change notification is
     * scheduled.
     */
    listener listener;

    public synchronized void setListener(listener listener) {
      this.listener = listener;
    }

    final ActivityTaskQueue handler;
    /**
     * Starts as the immutable empty map until a setter or restoreTags replaces it. getTags hands
     * out this same unmodifiable instance, so callers cannot change it.
     */
    Map<String, Set<String>> tags = Collections.emptyMap();

    /**
     * load runs last, after the store listener is registered and remote is assigned.
     */
    public UserTagManager(ValueSupplier supplier, AppContext settings,
                   ApiClient configSource, ActivityTaskQueue messenger,
                   ExecutorService callbackExecutor) {
        store = new SettingsStore(this, supplier, settings);
        this.configSource = configSource;

        callbacks = new TagCallbacks(this);
        this.settings = settings;
        this.executor = callbackExecutor;

        this.handler = messenger;

        // The listener is registered before load, so it is already in place when loadValues runs.
        store.register(SettingsStore.jsonSetting,
                       new TagsSettingListener(this));
        // Looks up a method on this class that takes one Map parameter. If the lookup throws
        // NoSuchMethodException, the exception is logged and remote is built without that method,
        // so the constructor assigns remote in both branches.
        try {
            remote = new RequestBuilder(this)
                    .addMethod(STRINGS[1], UserTagManager.class.getDeclaredMethod(
                            "",
                            Map.class))
                    .build(settings.getAgentManager());
        } catch (NoSuchMethodException e) {
            Logger.errorTaggedWithThrowable(tag,
                    STRINGS[2], e);
            remote = new RequestBuilder(this).build(settings.getAgentManager());
        }
        load();
    }

    @Override
    public synchronized long checksum() {
        // Computed from the current map on each call, so it always reflects the latest swap.
        return DataCodec.checksumOfMap(tags);
    }

    @Override
    public synchronized void load() { // Called from the constructor.
        store.loadValues();
    }

    @Override
    public void persist() {
        store.requestSync();
    }

    @Override
    public void publish() {
        // checksum takes the instance lock, so the value sent comes from one consistent map even
        // though publish itself is unsynchronized.
        remote.sync(checksum());
    }

    /**
     * Copies the argument into a new HashMap before wrapping it, so later changes to the caller's
     * map do not leak in. The new map is sent with its checksum under STRINGS[3], and then
     * persistence is requested. Unlike restoreTags, this method does not notify the listener.
     */
    private synchronized void setTags(Map<String, Set<String>> tags) {
        this.tags = Collections.unmodifiableMap(
                new HashMap<String, Set<String>>(tags));
        remote.send(STRINGS[3], checksum(), new Object[]{this.tags});
        persist();
    }

    /**
     * Replaces any earlier values for key, and the given set is stored as is. With {a=[x]},
     * putTag("a", [y]) gives {a=[y]}, and putTag("b", [z]) gives {a=[x], b=[z]}.
     */
    public synchronized void putTag(String key, Set<String> values) {
        Map<String, Set<String>> tags = new HashMap<String, Set<String>>(this.tags);
        tags.put(key, values);
        setTags(tags);
    }

    /**
     * Keys missing from the map are ignored. An empty keys set still triggers a full setTags round
     * of send and persist.
     */
    synchronized void removeTags(Set<String> keys) {
        Map<String, Set<String>> tags = new HashMap<String, Set<String>>(this.tags);
        tags.keySet().removeAll(keys);
        setTags(tags);
    }

    /**
     * The listener is captured while the lock is held, and onTagsChanged is handed to the executor
     * rather than called here. The callback therefore goes to the listener registered at restore
     * time.
     */
    synchronized void restoreTags(Map<String, Set<String>> tags) {
        this.tags = Collections.unmodifiableMap(new HashMap<String, Set<String>>(tags));
        final listener current = listener;
        if (current != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    current.onTagsChanged();
                }
            });
        }
    }

    /** Told when the tags change, so that targeting is evaluated again; gives the snapshot that tag keys are read against. */
    interface listener {
        void onTagsChanged();

        ConfigSnapshot currentSnapshot();
    }

    /**
     * Later setters install a new map instead of changing the one returned here, so a returned map
     * stays a stable snapshot.
     */
    public synchronized Map<String, Set<String>> getTags() {
        return tags;
    }

    public SnapshotAccessor createSnapshot() {
        return new SnapshotAccessor(this);
    }

    @SneakyThrows
    static Set<String> fetchKeys(final ExperimentConfig config, final ConfigSnapshot snapshot) {
        KeyCollector accessor = new KeyCollector(snapshot);
        if (config.matches(new KeyRecordingMatcher(accessor))) {
            throw new MissingKeyException(STRINGS[0]);
        }
        return accessor.getRequested();
    }

}
