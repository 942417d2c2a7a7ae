/*
 * Holds an EventBatch (event map, active list, version) plus the last merged version, guarded by
 * this object's lock. addValue, setValue and removeEvent apply their change, bump the version,
 * request a SettingsStore sync, and send the change with the state's checksum through the
 * publisher. mergeState accepts only newer batch versions and drops local active events whose keys
 * the incoming batch lists. update stores a new batch in the main process and otherwise forwards
 * it, serialized, through the backend proxy. The constructor registers the settings handlers and
 * builds both proxies before calling load().
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MetricsTracker
implements Evaluator {
    /**
     * Proxy that applyJson calls when not running in the main process.
     */
    private ProxyBinding backend;
    private final SettingsStore syncer;
    /**
     * Set by close(). mergeState, removeEvent, addValue and setValue then return without effect.
     */
    private volatile boolean closed = false;
    /**
     * Each version change swaps in a new EventBatch with version plus one. Event objects
     * themselves are changed in place by finish and by the metrics calls.
     */
    EventBatch state = new EventBatch();
    /**
     * -1 means no batch has been merged yet, so the first batch with version 0 or more is
     * accepted.
     */
    long lastVersion = -1;
    private EventHandler publisher;
    private AppContext context;

    private static final String TAG = MetricsTracker.class.getSimpleName();

    public MetricsTracker(ValueSupplier storage, AppContext context) {
        this.context = context;
        this.syncer = new SettingsStore(this, storage, context);
        this.syncer.register(SettingsStore.jsonSetting, new StateSettingHandler(this, context));
        this.syncer.register(SettingsStore.longSetting, new VersionSettingHandler(this));
        this.syncer.register(SettingsStore.jsonSetting, new StateMergeHandler(this, context));
        try {
            RequestBuilder builder = new RequestBuilder(this);
            // Each addMethod or register call pairs a name with a method of this class found by
            // reflection. A missing method throws NoSuchMethodException, and the chain stops
            // before build.
            this.publisher = builder.addMethod("", MetricsTracker.class.getDeclaredMethod("", Long.TYPE)).addMethod("", MetricsTracker.class.getDeclaredMethod("", String.class, Double.TYPE)).addMethod("", MetricsTracker.class.getDeclaredMethod("", String.class, Double.TYPE)).build(context.getAgentManager());
            ProxyBuilder proxyBuilder = new ProxyBuilder(this);
            this.backend = proxyBuilder.register("", MetricsTracker.class.getDeclaredMethod("", Map.class)).build(context.getAgentManager());
        }
        catch (NoSuchMethodException e) {
            Logger.errorTaggedWithThrowable(TAG, "", e);
            // Gives the publisher a method-less fallback so that publish and send still have an
            // object to call.
            if (this.publisher == null) {
                this.publisher = new RequestBuilder(this).build(context.getAgentManager());
            }
        }
        // load() runs last, after all three handlers have been registered.
        this.load();
    }

    @Override
    public long checksum() {
        try {
            // The checksum is computed over state serialized to JSON and converted to a plain map.
            // On a JSON failure, the error is logged and reported, and 0 is returned as the
            // checksum.
            return DataCodec.checksumOfMap(JsonUtil.toObjectMap(this.state.toJson()));
        }
        catch (JSONException e) {
            Logger.errorWithThrowable(TAG, "", e);
            this.context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            return 0;
        }
    }

    @Override
    public void load() {
        this.syncer.loadValues();
    }

    @Override
    public void persist() {
        // persist and publish both call checkMainProcess before doing anything else.
        this.context.getAgentManager().checkMainProcess();
        this.syncer.requestSync();
    }

    @Override
    public void publish() {
        this.context.getAgentManager().checkMainProcess();
        this.publisher.sync(this.checksum());
    }

    public synchronized void close() {
        this.closed = true;
        this.syncer.stop();
    }

    protected synchronized EventBatch getState() {
        return this.state;
    }

    protected synchronized long getLastVersion() {
        return this.lastVersion;
    }

    /**
     * Older or equal versions are logged and ignored, and a negative version throws. For example,
     * with lastVersion 3, an incoming version 5 listing key a, and a local list [a, b] at version
     * 7, the result is lastVersion 5, list [b] and version 8. persist runs even when nothing was
     * dropped.
     */
    protected synchronized void mergeState(EventBatch other) {
        if (this.closed) {
            return;
        }
        this.context.getAgentManager().checkMainProcess();
        if (other.getVersion() < 0) {
            throw new IllegalStateException("");
        }
        if (other.getVersion() < this.lastVersion) {
            Logger.errorTagged(TAG, "");
            return;
        }
        if (other.getVersion() == this.lastVersion) {
            Logger.warning(TAG, "");
            return;
        }
        this.lastVersion = other.getVersion();
        // The incoming keys go into a set so that each local event is checked in constant time.
        HashSet<Object> otherKeys = new HashSet<Object>();
        for (TrackedEvent otherEvent : other.getEventList()) {
            otherKeys.add(otherEvent.info.getKey());
        }
        boolean anyChange = false;
        ArrayList<TrackedEvent> newEvents = new ArrayList<TrackedEvent>();
        for (TrackedEvent currentEvent : this.state.getEventList()) {
            if (otherKeys.contains(currentEvent.info.getKey())) {
                anyChange = true;
                continue;
            }
            newEvents.add(currentEvent);
        }
        if (anyChange) {
            // an event was taken, so the list changed whatever the versions: move the version on
            this.state = new EventBatch(this.state.getEventMap(), newEvents, this.state.getVersion() + 1);
        }
        this.persist();
    }

    protected synchronized void removeEvent(long id) {
        DebugChecks.checkValue("", Long.valueOf(id));
        if (this.closed) {
            return;
        }
        // The event is looked up in the map by id. An unknown id returns without a version bump or
        // a send.
        TrackedEvent event = this.state.getEventMap().get(id);
        DebugChecks.checkNotNull("", event);
        if (event == null) {
            return;
        }
        // The event stays in both the map and the list; finish() is the only change made to it.
        event.finish();
        this.bumpVersion();
        this.publisher.send("", this.checksum(), new Object[]{id});
        return;
    }

    protected synchronized void addValue(String key, double value) {
        if (this.closed) {
            return;
        }
        // Applies to every event in the map, not just the active list. The version is bumped once
        // per call however many events there are, even when the map is empty.
        for (TrackedEvent event : this.state.getEventMap().values()) {
            Logger.verboseTagged(TAG, "" + event.info.getName() + "");
            event.metrics.add(key, value);
        }
        this.bumpVersion();
        this.publisher.send("", this.checksum(), new Object[]{key, value});
    }

    protected synchronized void setValue(String key, double value) {
        if (this.closed) {
            return;
        }
        // Same shape as addValue, but calls set on each event's metrics.
        for (TrackedEvent event : this.state.getEventMap().values()) {
            Logger.verboseTagged(TAG, "" + event.info.getName() + "");
            event.metrics.set(key, value);
        }
        this.bumpVersion();
        this.publisher.send("", this.checksum(), new Object[]{key, value});
    }

    /**
     * Keeps the map and list and only raises the version. Its callers already hold the lock, which
     * Java lets them take again.
     */
    private synchronized void bumpVersion() {
        this.state = new EventBatch(this.state.getEventMap(), this.state.getEventList(), this.state.getVersion() + 1);
        this.syncer.requestSync();
    }

    protected synchronized void update(Map<Long, TrackedEvent> events, List<TrackedEvent> activeEvents) {
        // A null argument keeps the current map or list, so callers can replace just one of them.
        if (events == null) {
            events = this.state.getEventMap();
        }
        if (activeEvents == null) {
            activeEvents = this.state.getEventList();
        }
        if (!this.context.getAgentManager().isMainProcess()) {
            try {
                // Outside the main process, the batch is packed with version -1 and handed to
                // applyJson, which forwards it through the backend. A JSON failure is logged and
                // reported, and nothing is stored locally either way.
                EventBatch storedState = new EventBatch(events, activeEvents, -1L);
                this.applyJson(JsonUtil.toObjectMap(storedState.toJson()));
                return;
            }
            catch (JSONException e) {
                Logger.warning(TAG, "");
                this.context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            }
            return;
        }
        // In the main process, the new batch's version is the current version plus one.
        long nextVersion = this.state.getVersion() + 1;
        this.state = new EventBatch(events, activeEvents, nextVersion);
        if (this.context.getAgentManager().isMainProcess()) {
            this.syncer.requestSync();
        }
        return;
    }

    /**
     * In the main process, the map is parsed back into an EventBatch and passed to update, which
     * stores it with version plus one. Otherwise the map goes out through the backend proxy
     * unchanged.
     */
    private synchronized void applyJson(Map<Object, Object> dict) {
        if (this.context.getAgentManager().isMainProcess()) {
            try {
                EventBatch myState = EventBatch.fromJson(JsonUtil.toJson(dict), this.context);
                this.update(myState.getEventMap(), myState.getEventList());
                return;
            }
            catch (JSONException e) {
                Logger.warning(TAG, "");
                this.context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
                return;
            }
        }
        this.backend.call("", dict);
    }

}
