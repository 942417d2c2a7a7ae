/*
 * Keeps an app's experiment state on the client: it holds the set of experiment ids the user is
 * enlisted in, hands updates to a DataSyncManager built in the constructor, and reads snapshots
 * and the current update back from it. Participation, metrics, events and custom properties are
 * written into the MetricsTracker and SessionEventLog and uploaded through the EventUploader. Most
 * methods synchronize on this instance, read listeners and state under the lock, and dispatch
 * callbacks after it. onConfigUpdated clears the per-update participation set and both info
 * caches. After shutdown() sets the volatile flag, most public entry points return early.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * A manager of experiments.
 * <p>
 * This class encapsulates many pieces of functionality and state into a single
 * object.
 */
public class ExperimentManager {

    static final String TAG = ExperimentManager.class.getSimpleName();
    /**
     * Indexed table of strings used for log text, map keys and reflective names; every use refers
     * to a fixed position, so reordering or shortening the table changes or breaks those uses.
     */
    private static final String[] STRINGS;

    static {
        // Nine rows of nine give 81 entries; the highest index read anywhere in the class is 80,
        // so the table must keep at least this length.
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Runs once at class initialization, before any instance can read STRINGS, and decodes
        // each entry at the same index.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // reverses the cyclic XOR applied to the string table
    private static String decode(String value) {
        // toCharArray returns a new array, so the XOR below changes only this copy and leaves the
        // argument string unchanged.
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // The key depends only on the position modulo 5, so the five keys repeat along the
            // string; for example index 7 gives 7 % 5 = 2 and key 103. XOR with the same key
            // undoes itself, so applying it twice restores the input.
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // The result is interned, so equal decoded strings resolve to the single pooled instance.
        return new String(chars).intern();
    }

    /**
     * Holds the persisted UpdateRecord; the constructor reads it to restore enlisted ids, and
     * persistParticipating and persistIdentity write new copies of it.
     */
    private final UpdateState stateStore;
    /**
     * Bound to this manager in the constructor; sendNow, scheduleSend and upload go through it.
     */
    final EventUploader eventSink;
    /**
     * Created inside the constructor rather than passed in, because it needs this manager and a
     * tag snapshot. Snapshots, the current update and the participating ids are all read from it.
     */
    private final DataSyncManager experimentStore;
    final SessionEventLog sessionLog;
    private final CustomEventStore customEvents;
    private final MetricsTracker metricsTracker;
    private final PropertyStore propertyStore;
    private final VariantManager featureFlags;
    private final UserTagManager tagProvider;
    private final InstantUpdateStore instantUpdateStore;
    private final ValueProvider valueProvider;
    private final String deviceId;
    /**
     * The only mutable identity field; setUserIdentifier replaces it and getUserIdentifier returns
     * it.
     */
    private String customerUserId;

    // memory caches for ApptimizeTestInfo objects
    private Map<String, ApptimizeTestInfo> testInfoCache = null;
    /**
     * Same rule as the test-info cache: null means rebuild on the next getInstantUpdateInfos call.
     * The enrollment notifiers, fireExperimentsProcessed and recordParticipation set both caches
     * to null together.
     */
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> instantUpdateCache = null;
    // listeners supplied by the app - may be null
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Copy-on-write, so fireExperimentsProcessed can copy it under the lock while add and remove
     * calls run concurrently.
     */
    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();
    // set of experiments the user participates in
    private final Set<Long> activeExperimentIds;
    // participant ids already handled since the last config update
    private final Set<Long> pendingEnrollments = new HashSet<>();
    // cache flag handed to the data sync manager
    private boolean cacheEnabled;
    final boolean trackingEnabled;
    private final Context context;
    // reflection
    private final boolean reflectionEnabled;
    /**
     * Both handles stay null unless loadReflection finds them; reportToReflection does nothing
     * unless both are non-null.
     */
    private Method trackMethod = null;
    private Method setTagsMethod = null;
    // receives changes of the pending request count
    private ProxyBinding pendingCountProxy;
    // to record the counter how many requests are pending
    private int pendingCount = 0;
    /**
     * Volatile because several methods read it without holding the monitor. Only shutdown() writes
     * it, and only to true.
     */
    volatile boolean shutdown = false;
    // the action asynchronous executor
    private final ActionQueue actionQueue;
    private ConfigSource configSource;
    /**
     * Non-null only until it has run once; both the constructor and runDeferredInit set it to null
     * afterwards.
     */
    private ApptimizeTask deferredInit;
    List<PendingAction> listeners = new CopyOnWriteArrayList<PendingAction>();
    // events listeners
    private List<EventLogger> runtimeListeners = new CopyOnWriteArrayList<>();
    private AppContext appContext;
    // detects changes in the app's state
    ChangeDetector refresher;
    /**
     * Null until the first onConfigUpdated. Null means no filtering: trackEvent reports an
     * unfiltered event and filterDisallowedKeys keeps every key.
     */
    private Set<EventType> allowedEventTypes = null;

    /**
     * Wires the stores, starts change detection, builds the DataSyncManager and restores enlisted
     * ids from the stored record. The order matters: loadReflection and the change detector come
     * before anything can report, getParticipatingIds needs experimentStore, and deferred
     * initialization runs last.
     */
    public ExperimentManager(final UpdateState stateStore,
            final SessionEventLog sessionLog,
            final CustomEventStore customEvents,
            final MetricsTracker metricsTracker,
            final PropertyStore propertyStore,
            final VariantManager featureFlags,
            final UserTagManager tagProvider,
            final InstantUpdateStore instantUpdateStore,
            final Apptimize.OnExperimentRunListener listener,
            final Apptimize.OnTestRunListener testRunListener,
            final Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
            final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners,
            final ValueProvider valueProvider,
            final String appKey,
            final String deviceId,
            final String userId,
            final Map<String, Object> systemAttributes,
            final Map<String, Object> defaultAttributes,
            final ValueSupplier userAttributesSupplier,
            final ValueSupplier systemFlagsSupplier,
            final Lifecycle imageLifecycle,
            final EventUploader eventSink,
            final Context context,
            final AppContext appContext,
            final ConfigSource configSource,
            final boolean trackingEnabled,
            final boolean reflectionEnabled,
            final boolean cacheEnabled,
            final boolean doOnboarding) {

        this.stateStore = stateStore;
        this.sessionLog = sessionLog;
        this.customEvents = customEvents;
        this.metricsTracker = metricsTracker;
        this.propertyStore = propertyStore;
        this.featureFlags = featureFlags;
        this.tagProvider = tagProvider;
        this.instantUpdateStore = instantUpdateStore;
        this.valueProvider = valueProvider;
        this.deviceId = deviceId;
        this.customerUserId = userId;
        this.eventSink = eventSink;
        this.context = context;
        this.appContext = appContext;
        this.experimentRunListener = listener;
        // A null listener list is allowed and leaves the copy-on-write list empty; a non-null list
        // is copied into it.
        if (experimentsProcessedListeners != null) {
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.trackingEnabled = trackingEnabled;
        this.configSource = configSource;
        this.reflectionEnabled = reflectionEnabled;
        this.cacheEnabled = cacheEnabled;
        // queueEvent posts RecordEventTask objects to this queue, so callers of queueEvent don't
        // wait on the data sync manager.
        this.actionQueue = new ActionQueue(ExecutorLane.actions);
        loadReflection();

        // set up change-detection, which is how the state gets refreshed
        refresher = new ChangeDetector(this);
        refresher.start();

        // set up the helper that receives pending-count changes
        try {
            // If the method lookup throws, the error is logged and a proxy with no registrations
            // is built instead. Either way pendingCountProxy is non-null when adjustPending
            // forwards counts from a non-main process.
            this.pendingCountProxy = new ProxyBuilder(this)
                    .register(STRINGS[3],
                            ExperimentManager.class.getDeclaredMethod("", Integer.class))
                    .build(appContext.getAgentManager());
        } catch(NoSuchMethodException e) {
            Logger.errorTaggedWithThrowable(TAG, STRINGS[4], e);
            this.pendingCountProxy = new ProxyBuilder(this).build(appContext.getAgentManager());
        }

        // listen for tag changes
        tagProvider.setListener(new TagChangeListener(this));

        // Raw list handed to the DataSyncManager in a fixed order: the config lifecycle, the tag
        // provider's callbacks, then the image lifecycle.
        List lifecycles = new ArrayList<>();
        lifecycles.add(new ConfigLifecycle(configSource));
        lifecycles.add(tagProvider.getCallbacks());
        lifecycles.add(imageLifecycle);

        experimentStore = new DataSyncManager(stateStore,
                userAttributesSupplier,
                systemFlagsSupplier,
                lifecycles,
                this,
                configSource,
                featureFlags,
                deviceId,
                userId,
                appKey,
                appContext,
                tagProvider.createSnapshot());

        // Bound only after experimentStore exists, since the sink is now tied to a fully wired
        // data store.
        eventSink.bind(this);

        experimentStore.addListener(new StoreListener(this));

        // The non-short-circuit | makes both merges run: with || a change to the SYSTEM attributes
        // would skip merging the DEFAULT ones.
        final boolean setAttributes = propertyStore.mergeValues(KeyScheme.SYSTEM, systemAttributes)
                | propertyStore.mergeValues(KeyScheme.DEFAULT, defaultAttributes);

        if (setAttributes) {
            // the attributes changed, so record the current enrollments
            final List<SessionTimes> sessionTimesList = new LinkedList<>();
            // When either attribute set changed, each participating id gets a SessionTimes entry;
            // ids with no matching test become (id, -1, -1) via buildTestSnapshot.
            final Set<Long> participatingIds = getParticipatingIds();
            for (final long experimentId : participatingIds) {
                sessionTimesList.add(buildTestSnapshot(experimentId));
            }

            sessionLog.recordEnrollments(participatingIds, sessionTimesList);
        }

        this.deferredInit = new DeferredInitTask(this);

        // build our list of active experiments from the stored update record
        UpdateRecord latestUpdate = stateStore.getRecord();
        // Enlisted ids are restored from the persisted record when one exists, so enrollments
        // survive a restart; otherwise the set starts empty.
        if (latestUpdate != null) {
            this.activeExperimentIds = new HashSet<>(latestUpdate.getParticipatingIds());
            Logger.infoTagged(TAG, STRINGS[5] + this.activeExperimentIds.toString());
        } else {
            this.activeExperimentIds = new HashSet<>();
        }

        // otherwise runDeferredInit() completes the initialization later
        if (!doOnboarding || latestUpdate == null) {
            // Runs now when onboarding is off or nothing was persisted; otherwise deferredInit
            // stays pending for runDeferredInit.
            this.deferredInit.run();
            this.deferredInit = null;
        }
    }

    // Runs the deferred initialization unless a snapshot already exists.
    public void runDeferredInit() {
        // The pending task runs only while no snapshot exists yet. deferredInit is cleared in
        // every case, so a second call, or a call after the constructor already ran it, does
        // nothing.
        if (getState() == null) {
            if (this.deferredInit != null) {
                this.deferredInit.run();
            }
        }

        this.deferredInit = null;
    }

    /**
     * A null snapshot is a no-op; otherwise each test of the snapshot's experiment ids gets an
     * unenrollment callback with the user-id-changed reason. Only setUserIdentifier calls this,
     * before it changes the id.
     */
    private void unenrollAllExperiments(final Snapshot saved) {
        if (saved == null) {
            return;
        }

        for (TestRecord experiment : saved.getTestsFor(saved.getExperimentIds())) {
            notifyUnenrolled(experiment, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * setUserIdentifier passes null as the original so that the handler receives the diff against
     * the freshly loaded snapshot.
     */
    void mergeStates(final Snapshot original, final Snapshot updated) {
        Snapshot.diff(original, updated, new SnapshotDiffHandler(this));
    }

    /**
     * Wraps requestRefresh with a StateRefreshTask; enrollExperiment, unenrollExperiment and
     * clearParticipating call this after changing the enlisted set.
     */
    final synchronized void refreshState() {
        requestRefresh(new StateRefreshTask(this));
    }

    private synchronized void requestRefresh(ApptimizeTask task) {
        // The metrics state is captured before the update and handed to UpdateCallback, so the
        // callback can compare the state before and after the refresh.
        final EventBatch originalState = this.metricsTracker.getState();
        // A new HashSet copies the enlisted ids, so later enroll or unenroll calls don't change
        // the set this update already received.
        experimentStore.applyUpdate(originalState, new HashSet<>(activeExperimentIds), cacheEnabled, createSnapshot(), new UpdateCallback(this, originalState, task));
    }

    synchronized void syncState(final EventBatch originalState) {
        Logger.debug(TAG, STRINGS[0]);

        Snapshot newState = this.getState();
        // The instant-update store is refreshed only when a snapshot exists.
        if (newState != null) {
            instantUpdateStore.update(newState);
        }

        // When the state updates, if there is data to send, then send it.
        if (originalState.getVersion() > metricsTracker.getLastVersion() || sessionLog.hasPendingEvents()) {
            // Sends right away when the captured metrics version is ahead of the tracker's last
            // version or the session log holds pending events; otherwise the normal schedule is
            // left alone.
            eventSink.sendNow();
        }
    }

    /**
     * Records an event with the data sync manager.
     *
     * @param store the processed metadata
     * @param type eventType
     * @param key key
     * @param synchronous passed on to the data sync manager
     */
    synchronized void recordEvent(ExperimentConfig store, String type, String key, boolean synchronous) {
        if (shutdown) {
            return;
        }

        // Drops the event silently after shutdown. Otherwise it passes the current metrics state,
        // a copy of the enlisted ids and a fresh evaluation context, with no completion callback.
        experimentStore.applyRemote(store, type, key, synchronous, metricsTracker.getState(), new HashSet<>(activeExperimentIds), cacheEnabled, createSnapshot(), null);
    }

    void queueEvent(ExperimentConfig store, String type, String key, boolean synchronous) {
        // Doesn't check shutdown itself; it only wraps the arguments in a RecordEventTask and
        // posts it to the action queue.
        actionQueue.enqueue(new RecordEventTask(this, store, type, key, synchronous));
    }

    public synchronized void recordEventWithCallback(ExperimentConfig store, String type, String key, ApptimizeTask task) {
        if (shutdown) {
            return;
        }

        // Same inputs as recordEvent but goes through enqueueUpdate with the caller's task, which
        // receives the completion.
        experimentStore.enqueueUpdate(store, type, key, metricsTracker.getState(), new HashSet<>(activeExperimentIds), cacheEnabled, createSnapshot(), task);
    }

    /**
     * Submits an event to the data sync manager.
     *
     * @param event The event to record
     */
    public synchronized void submitEvent(ExperimentConfig event) {
        if (shutdown) {
            return;
        }

        experimentStore.submitEvent(event);
    }

    /**
     * Flushes the data sync manager.
     */
    public synchronized void flush() {
        if (shutdown) {
            return;
        }

        // Despite the method name, this delegates to experimentStore.revertToBase.
        experimentStore.revertToBase();
    }

    /**
     * Runs after a config update. The order matters: event filtering first, then clearing
     * pendingEnrollments so each participant can be processed again, recording session state,
     * updating the instant and metrics stores, persisting config values and identity, and finally
     * scheduling the upload and listener callbacks.
     */
    synchronized void onConfigUpdated(final boolean configsUpdated, final EventBatch originalState) {
        // pick up which event types may be recorded
        allowedEventTypes = configSource.getSettings().resolveEventTypes();
        // The session log gets the same allowed set that trackEvent and filterDisallowedKeys read
        // later.
        sessionLog.setAllowedEventTypes(allowedEventTypes);

        // Clear any pending enrollments
        pendingEnrollments.clear();

        // create a set of session times for active tests
        final List<SessionTimes> sessionTimesList = new LinkedList<>();
        // One SessionTimes entry per participating id, in the set's iteration order, reused for
        // both recordSessionState and recordEnrollments below.
        final Set<Long> participatingIds = this.getParticipatingIds();
        for (final long experimentId : participatingIds) {
            sessionTimesList.add(this.buildTestSnapshot(experimentId));
        }

        // A changed config is recorded with version -1; otherwise the sequence of the current
        // update's target is used, so the two cases stay distinguishable.
        if (configsUpdated) {
            sessionLog.recordSessionState(-1, this.getParticipatingIds(), sessionTimesList);
        } else {
            final int sessionVersion = this.getCurrentState().getTarget().getSequence();

            sessionLog.recordSessionState(sessionVersion, this.getParticipatingIds(), sessionTimesList);
        }

        instantUpdateStore.update(getState());

        // Metrics are updated from the event map and list captured before the update, not from the
        // tracker's live state.
        metricsTracker.update(originalState.getEventMap(), originalState.getEventList());

        // persist the config values so we can detect if a test changed variants
        Map<String, Object> configValues;
        // A RuntimeException from the value provider is logged and replaced by an empty map, so
        // the rest of the update still completes.
        try {
            configValues = valueProvider.asMap();
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, STRINGS[73], e);
            configValues = new HashMap<>();
        }

        // Enrollments are recorded again only when mergeValues reports that the stored config
        // values changed, which is how a variant switch becomes visible.
        if (this.propertyStore.mergeValues(KeyScheme.CONFIG_VALUES, configValues)) {
            sessionLog.recordEnrollments(this.getParticipatingIds(), sessionTimesList);
        }

        persistIdentity();
        eventSink.scheduleSend();

        scheduleNotify();

        fireExperimentsProcessed();
    }

    /**
     * Schedules notification of the experiment listeners on the callback lane.
     */
    final synchronized void scheduleNotify() {
        // Listener notification is posted to the callbacks lane and doesn't run on the calling
        // thread.
        ExecutorLane.callbacks.submit(new ExperimentListenerNotifier(this));
    }

    /**
     * Clears both caches and copies the listener list under the lock, then dispatches the copy
     * after releasing it, so listeners added or removed during dispatch don't affect this round.
     */
    final void fireExperimentsProcessed() {
        final List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners;
        synchronized(this) {
            Logger.verbose(TAG, STRINGS[80]);
            // drop the caches; they are rebuilt on the next request
            testInfoCache = null;
            instantUpdateCache = null;
            onExperimentsProcessedListeners = new LinkedList<>(experimentsProcessedListeners);
        }

        ProcessNames.dispatch(new ExperimentsProcessedNotifier(this, onExperimentsProcessedListeners));
    }

    /**
     * Reads the listener under the lock after clearing the caches. The test info is built, and the
     * notifier dispatched, only when a listener is set, and both happen after the synchronized
     * block.
     */
    void notifyUnenrolled(TestRecord experiment, Apptimize.UnenrollmentReason reason) {
        final Apptimize.OnTestEnrollmentChangedListener callback;
        synchronized (this) {
            Logger.verbose(TAG, STRINGS[15]);
            // kill the caches since the enrollment status has changed
            testInfoCache = null;
            instantUpdateCache = null;
            callback = this.enrollmentListener;
        }

        if (callback != null) {
            final ApptimizeTestInfo info = this.buildTestInfo(experiment);
            ProcessNames.dispatch(new UnenrollmentNotifier(this, callback, info, reason));
        }
    }

    /**
     * Mirrors notifyUnenrolled without a reason: the caches are cleared, and the listener is read
     * under the lock and called only if it is set.
     */
    void notifyEnrolled(TestRecord experiment) {
        final Apptimize.OnTestEnrollmentChangedListener callback;
        synchronized (this) {
            Logger.verbose(TAG, STRINGS[63]);
            // kill the caches since the enrollment status has changed
            this.testInfoCache = null;
            this.instantUpdateCache = null;
            callback = this.enrollmentListener;
        }

        if (callback != null) {
            final ApptimizeTestInfo info = this.buildTestInfo(experiment);
            ProcessNames.dispatch(new EnrollmentNotifier(this, callback, info));
        }
    }

    /**
     * Builds an evaluation context from the current attributes, flags, events and tags.
     *
     * @return The resulting context
     */
    final synchronized ConfigSnapshot createSnapshot() {
        // The sequence is taken from the current update's target and is 0 when there is no current
        // update.
        return new ConfigSnapshot(this.valueProvider,
                this.getAttributes(),
                this.getDefaultAttributes(),
                this.getFeatureFlags(),
                this.getCustomEvents(),
                this.getTags(),
                this.configSource.getSettings(),
                this.getCurrentState() != null ? this.getCurrentState().getTarget().getSequence() : 0);
    }

    /**
     * Adds an experiment to the participating set and persists it.
     *
     * @param experimentId the experiment id to enlist in
     */
    public synchronized void enrollExperiment(Long experimentId) {
        if (shutdown) {
            return;
        }

        // Adding an id already present leaves the set as it was but still triggers a refresh and a
        // persist.
        this.activeExperimentIds.add(experimentId);
        refreshState();
        this.persistParticipating();
    }

    public synchronized void unenrollExperiment(Long experimentId) {
        if (shutdown) {
            return;
        }

        // Removing an absent id is harmless: the refresh and the persist still run.
        this.activeExperimentIds.remove(experimentId);
        refreshState();
        this.persistParticipating();
    }

    /**
     * Clear the list of experiments we are currently participating in.
     */
    public synchronized void clearParticipating() {
        if (shutdown) {
            return;
        }

        // Clears the ids first so that the refresh below is sent an empty copy and the persisted
        // record is written empty.
        this.activeExperimentIds.clear();

        refreshState();
        this.persistParticipating();
    }

    /**
     * Add a listener for state refresh events.
     * @param listener the listener to add
     */
    public synchronized void addListener(final PendingAction listener) {
        this.listeners.add(listener);
    }

    /**
     * Add a runtime listener.
     * @param listener the listener to add
     */
    public synchronized void addRuntimeListener(final EventLogger listener) {
        this.runtimeListeners.add(listener);
    }

    /**
     * Writes the participating IDs into the stored update record.
     */
    public synchronized void persistParticipating() {
        if (shutdown) {
            return;
        }

        // With no stored record, an error is logged and nothing is written; the in-memory set
        // keeps the change.
        final UpdateRecord currentState = this.stateStore.getRecord();
        if (currentState == null) {
            Logger.errorTagged(TAG, STRINGS[14]);
            return;
        }

        // create a new state with new activeExperimentIds and save it
        final UpdateRecord updatedState = currentState.withParticipatingIds(this.activeExperimentIds);
        // withParticipatingIds builds a new record, and setRecord replaces the old one; the record
        // in the store isn't modified in place.
        this.stateStore.setRecord(updatedState);
    }

    /**
     * Writes the current identity information into the stored update record.
     */
    public synchronized void persistIdentity() {
        if (shutdown) {
            return;
        }

        final UpdateRecord currentState = this.stateStore.getRecord();
        if (currentState == null) {
            Logger.errorTagged(TAG, STRINGS[56]);
            return;
        }

        // create a new state with new identity and save it
        final UserIdentity identity = appContext.getIdentity();
        // Identity comes from appContext, not from customerUserId, so setUserIdentifier updates
        // appContext before calling this.
        final UpdateRecord updatedState = currentState.withIdentity(identity.getPrimaryId(), identity.getSecondaryId());
        this.stateStore.setRecord(updatedState);
    }

    public synchronized Long getStateId() {
        final UpdateRecord currentState = this.stateStore.getRecord();
        // Returns null when nothing has been persisted yet.
        return currentState != null ? currentState.getId() : null;
    }

    /**
     * Tracks outstanding requests across processes. A non-main process forwards the delta through
     * the proxy and leaves its own counter alone. In the main process the counter is summed, and
     * reaching exactly zero triggers onRetry; for example +1, +1, -1, -1 leaves 0 and triggers it.
     */
    void adjustPending(Integer count) {
        Logger.debugScoped(TAG, STRINGS[24] + count);
        if (!this.appContext.getAgentManager().isMainProcess()) {
            this.pendingCountProxy.call(STRINGS[26], count);
            return;
        }
        this.pendingCount += count;
        Logger.debugScoped(TAG, STRINGS[25] + this.pendingCount);
        if (this.pendingCount == 0) {
            synchronized (this) {
                experimentStore.onRetry();
            }
        }
    }

    /**
     * Hands an update handler to the given source.
     *
     * @param callback The source to attach the handler to
     */
    public void attachCallback(final ConfigListener callback) {
        // Each call registers a new ActivityLifecycleListener on the given source.
        callback.addListener(new ActivityLifecycleListener(this));
    }

    public void enqueueRecords(List<EventDispatcher> records) {
        if (shutdown) {
            return;
        }

        // Not synchronized: after the shutdown check the list is passed straight to the session
        // log.
        this.sessionLog.enqueue(records);
    }

    public void dequeueRecords(List<EventDispatcher> records) {
        if (shutdown) {
            return;
        }

        this.sessionLog.dequeue(records);
    }

    /**
     * Get the variant for the given experiment.
     *
     * @param experimentName name of the experiment
     * @return the variant if this experiment is known, otherwise null
     */
    public KeyedSetting getExperiment(String experimentName) {
        if (shutdown)
            return null;

        // Declared outside the try so the finally block can see it; it is set only when the
        // snapshot maps the name to a participant id.
        Long participantId = null;

        try {
            // A variant the user is enrolled in wins. Otherwise the lookup falls back to all
            // variants, logging whether the match is a default variant, and returns null when
            // neither map holds the name.
            synchronized (this) {
                Snapshot activeState = this.getState();

                if (activeState != null) {
                    Map<String, Long> participantIds = activeState.getParticipantIds();

                    participantId = participantIds.get(experimentName);
                    KeyedSetting registeredVariant = activeState.getEnrolledVariants().get(experimentName);

                    if (registeredVariant != null) {
                        return registeredVariant;
                    } else {
                        KeyedSetting clientSideVariant = activeState.getAllVariants().get(experimentName);

                        if (clientSideVariant != null) {
                            if (clientSideVariant instanceof DefaultVariant) {
                                Logger.debugTagged(TAG, STRINGS[9] + Target.describe(experimentName) + STRINGS[10]);
                            } else {
                                Logger.debugTagged(TAG, STRINGS[11] + Target.describe(experimentName) + STRINGS[8]);
                            }
                        }

                        return clientSideVariant;
                    }
                } else {
                    return null;
                }
            }
        } finally {
            // notify listeners outside of the synchronized block
            if (null != participantId) {
                // Runs after the monitor is released and even when a return happened inside the
                // try, so every lookup of a known participant id reaches the runtime listeners,
                // whether or not a variant was found.
                notifyParticipation(participantId);
            }
        }
    }

    /**
     * Iterates the copy-on-write list, so listeners added while it runs are not visited in this
     * pass.
     */
    private void notifyParticipation(long participantId) {
        for (final EventLogger listener : this.runtimeListeners) {
            listener.onParticipation(participantId);
        }
    }

    /**
     * trackEvent and recordCountEvent call this before taking the lock; recordMetric,
     * incrementCounter and recordMetricValue call it while holding it.
     */
    private void notifyEvent(String key, EventType type, Map<String, Object> userDict) {
        for (final EventLogger listener : this.runtimeListeners) {
            listener.logEvent(key, type, userDict);
        }
    }

    /**
     * Gathers the listeners, the test record and its info under the lock, then logs and
     * dispatches. Callers in this class already hold the monitor, so the dispatch calls still run
     * while the caller's lock is held. With no snapshot, or a target that isn't an
     * ExperimentConfig, nothing is logged or dispatched.
     */
    private void handleEnrollmentChange(Long participantId, boolean enrolledBeforeSDKStart) {
        final Apptimize.OnExperimentRunListener runListener;
        final Apptimize.OnTestRunListener testListener;
        final TestRecord finalExperiment;
        final ApptimizeTestInfo finalInfo;

        synchronized (this) {
            final Snapshot state = this.getState();
            if (state == null) {
                return;
            }

            // initialize the callbacks and experiment in synchronized frame
            runListener = this.experimentRunListener;
            testListener = this.testRunListener;
            final Target currentState = state.getRecord().getTarget();
            if (currentState instanceof ExperimentConfig) {
                finalExperiment = ((ExperimentConfig) currentState).getTest(participantId);
                finalInfo = finalExperiment == null ? null : this.buildTestInfo(finalExperiment);
                // Only a participant enrolled before the SDK started is reported through
                // reflection and pushed to the change detector.
                if (enrolledBeforeSDKStart && finalExperiment != null) {
                    this.reportToReflection(finalExperiment);
                    // Both status keys are added, for false and for true, so the change detector
                    // receives both variants of the key for this test.
                    Set statuses = new HashSet<>();
                    statuses.add(ChangeDetector.statusKey(finalInfo, false));

                    statuses.add(ChangeDetector.statusKey(finalInfo, true));

                    this.refresher.update(statuses);
                }
            }else {
                finalInfo = null;
                finalExperiment = null;
            }
        }

        // The run listener and the log line depend on the test record, while the test-run listener
        // depends on the built info; with a null record both are skipped.
        if (null != finalExperiment) {
            StringBuilder message = new StringBuilder()
                    .append(STRINGS[36]).append(enrolledBeforeSDKStart).append(STRINGS[38])
                    .append((null == runListener) ? STRINGS[35] : STRINGS[37])
                    .append(" ")
                    .append(finalExperiment.getId())
                    .append("")
                    .append(finalExperiment.getTestName())
                    .append("")
                    .append(finalExperiment.getVariantName());

            IdGenerator.log(message.toString());

            if (null != runListener) {
                ProcessNames.dispatch(new ExperimentRunNotifier(this, runListener, finalExperiment, enrolledBeforeSDKStart));
            }
        }

        if (null != finalInfo) {
            if (testListener != null) {
                ProcessNames.dispatch(new TestRunNotifier(this, testListener, finalInfo, enrolledBeforeSDKStart));
            }
        }
    }

    /**
     * Records the user's participation in the test of this name, once per participant id until the next config update.
     *
     * @param experiment The name of the test or variable, as the snapshot's participant ids hold it
     */
    public synchronized void recordParticipation(final String experiment) {
        if (shutdown) {
            return;
        }

        Logger.verbose(TAG, STRINGS[1]);

        // Kill the cache, the state may change below.
        testInfoCache = null;
        // Both caches are cleared before any early return below, so even a call that finds nothing
        // forces a rebuild.
        instantUpdateCache = null;

        final Snapshot state = this.getState();
        if (state == null) {
            return;
        }

        // Names missing from the snapshot's participant ids, or ids without a test in the current
        // update, end the call without any effect.
        final Long participantId = state.getParticipantIds().get(experiment);
        if (participantId == null) {
            return;
        }

        final TestRecord registeredRecord = this.findTest(participantId);
        if (registeredRecord == null) {
            return;
        }

        // only report the conversion for a test we're enrolled in
        if (state.getEnrolledVariants().containsKey(experiment)) {

            // This runs before the duplicate check, so the instant-update store records every call
            // for an enrolled name, including repeats within the same config update.
            final boolean enrolledBeforeSDKStart =
                    this.instantUpdateStore.recordParticipation(participantId, registeredRecord.getVariantIndex());

            // each participant id is handled once until the set is cleared
            if (!pendingEnrollments.add(participantId)) {
                // A participant already handled since the last onConfigUpdated stops here; the
                // metrics, session log, listener and exposure steps below run once per participant
                // per update.
                return;
            }

            if (IdGenerator.output != null) {
                StringBuilder message = new StringBuilder()
                        .append(STRINGS[2]).append(participantId)
                        .append("")
                        .append(registeredRecord.getTestName())
                        .append("")
                        .append(registeredRecord.getVariantName());

                IdGenerator.log(message.toString());
            }

            // The participant's metrics entry is removed before the snapshot is logged and the
            // listeners are told.
            metricsTracker.removeEvent(participantId);

            sessionLog.recordSnapshot(buildTestSnapshot(participantId));
            this.handleEnrollmentChange(participantId, enrolledBeforeSDKStart);
            // Runs after the enrollment callbacks so that the exposure keys are written for the
            // test record found now.
            recordExposure(participantId);

            this.eventSink.scheduleSend();
        }
    }

    private TestRecord findTest(long participantRecordId) {
        // Prefers the data store's current update and falls back to the record inside the
        // snapshot; null when neither exists or the target isn't an ExperimentConfig.
        UpdateRecord state = this.experimentStore.getCurrentUpdate();
        if (state == null) {
            final Snapshot snapshot = getState();
            state = snapshot != null ? snapshot.getRecord() : null;
            if (state == null) {
                return null;
            }
        }

        final Target saved = state.getTarget();

        if (!(saved instanceof ExperimentConfig)) {
            return null;
        }

        return ((ExperimentConfig)saved).getTest(participantRecordId);
    }

    /**
     * A missing test still yields an entry so that session state lists every id: id 42 with no
     * test becomes SessionTimes(42, -1, -1).
     */
    private SessionTimes buildTestSnapshot(long participantRecordId) {
        final TestRecord registeredVariant = this.findTest(participantRecordId);
        if (registeredVariant == null) {
            return new SessionTimes(participantRecordId, -1L, -1L);
        }

        return new SessionTimes(registeredVariant.getId(), registeredVariant.getSessionVersion(), registeredVariant.getVariantIndex());
    }

    private void recordExposure(final long participantId) {
        final TestRecord registeredVariant = this.findTest(participantId);

        if (registeredVariant != null) {
            // A variant index of -1 records no exposure.
            if (registeredVariant.getVariantIndex() != -1) {
                // Create exposure keys for participantId/sessionVersion and variantId/sessionVersion
                String participantStr = "" + participantId + "" + registeredVariant.getSessionVersion();
                // Two keys in the exposure-count scheme, one from the participant id with the
                // session version and one from the variant id with the same version.
                String variantStr = "" + registeredVariant.getVariantId() + "" + registeredVariant.getSessionVersion();

                // Counts as seen only when both keys exist; if either is missing, both are written
                // again.
                boolean isExposureCountIncluded =
                        (propertyStore.getValue(KeyScheme.EXPOSURE_COUNTS, participantStr) != null) && (propertyStore.getValue(KeyScheme.EXPOSURE_COUNTS, variantStr) != null);

                if (!isExposureCountIncluded) {
                    Logger.verboseTagged(TAG, STRINGS[29]
                            + participantStr
                            + STRINGS[30]
                            + variantStr
                            + STRINGS[28]
                            + String.valueOf(registeredVariant.getVariantIndex()));

                    // and mark as seen before
                    this.setAttribute(KeyScheme.EXPOSURE_COUNTS, participantStr, new Integer(registeredVariant.getVariantIndex()));
                    // Goes through setAttribute, which skips notifyStateChanged for the
                    // exposure-count scheme, so marking an exposure never triggers a refresh.
                    // buildTestInfo reads the participant key back as the exposure count.
                    this.setAttribute(KeyScheme.EXPOSURE_COUNTS, variantStr, new Integer(registeredVariant.getVariantIndex()));
                } else {
                    Logger.verboseTagged(TAG, STRINGS[27]);
                }
            }
        }
    }

    /**
     * Processes participation for the given participant id once per config update.
     *
     * @param participantId participant record ID
     */
    public void processParticipation(final long participantId) {
        // After shutdown only a trace is written; listeners aren't notified.
        if (shutdown) {
            Trace.log(STRINGS[71] + participantId);
            return;
        }

        Trace.log(STRINGS[68] + participantId);

        // The duplicate check has its own lock section, and the return happens before the try. A
        // repeated id therefore skips the finally block and its runtime listeners.
        synchronized(this) {
            // each participant id is handled once until the set is cleared
            if (!pendingEnrollments.add(participantId)) {
                Trace.logValue(STRINGS[70], participantId);
                if (getParticipatingIds().contains(participantId)) {
                    Trace.logValue(STRINGS[69], participantId);
                }
                return;
            }
        }

        // The lock is released between the two sections, but the id is already in
        // pendingEnrollments, so a concurrent call for the same id stops at the check above.
        try {
            synchronized(this) {
                // Always removes the participant's metrics entry, even when the id is not in the
                // current participating set.
                metricsTracker.removeEvent(participantId);

                if (getParticipatingIds().contains(participantId)) {
                    Trace.logValue(STRINGS[67], participantId);

                    sessionLog.recordSnapshot(buildTestSnapshot(participantId));

                    final TestRecord experiment = this.findTest(participantId);
                    boolean enrolledBeforeSDKStart = false;
                    if (experiment != null) {
                        // Stays false when no test is found, so handleEnrollmentChange then skips
                        // the reflection report and the change-detector update.
                        enrolledBeforeSDKStart = this.instantUpdateStore.recordParticipation(participantId, experiment.getVariantIndex());
                    }
                    this.handleEnrollmentChange(participantId, enrolledBeforeSDKStart);
                    recordExposure(participantId);
                }

                this.eventSink.scheduleSend();
            }
        }finally {
            // Runs after the lock section has finished, even if it threw, so each first-time
            // participant of an update reaches the runtime listeners.
            notifyParticipation(participantId);
        }
    }

    /**
     * Record the addition of a particular value to the named metric.
     *
     * @param metricName The unique name of the metric to increment in value
     * @param byValue The amount to increment by
     */
    public void recordMetric(String metricName, double byValue) {
        if (shutdown) {
            return;
        }

        synchronized(this) {
            // addValue adds to the running total; recordMetricValue uses setValue, which replaces
            // it.
            this.metricsTracker.addValue(metricName, byValue);

            // Deliver a user callback
            final Map<String, Object> attributes = new HashMap<>();
            // The payload has a single entry holding the added amount, and the session log and the
            // runtime listeners receive the same map.
            attributes.put(STRINGS[64], byValue);
            this.sessionLog.recordEvent(metricName, EventType.METRIC, attributes);
            this.notifyEvent(metricName, EventType.METRIC, attributes);

            this.eventSink.scheduleSend();
        }
    }

    /**
     * Increment the named counter metric.
     *
     * @param counterName The metric label
     */
    public void incrementCounter(String counterName) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            // A counter is an addition of 1.0 with an empty payload map.
            this.metricsTracker.addValue(counterName, 1.0);
            final HashMap<String, Object> attributes = new HashMap<>();
            this.sessionLog.recordEvent(counterName, EventType.METRIC, attributes);
            this.notifyEvent(counterName, EventType.METRIC, attributes);

            this.eventSink.scheduleSend();
        }
    }

    /**
     * Record an event named `eventName` with the given payload.
     *
     * @param eventName The label of the event
     * @param eventType The type of the event
     * @param userDict The event's payload
     */
    public void trackEvent(String eventName, EventType eventType, Map<String, Object> userDict) {
        if (shutdown)
            return;

        // The log line is built before the null check, with a placeholder standing in for a null
        // name, so even a rejected call is logged.
        if (IdGenerator.output != null) {
            final String message = STRINGS[31] + eventType + STRINGS[34]
                    + ((null == eventName) ? STRINGS[32] : eventName)
                    + "";

            IdGenerator.log(message);
        }

        if (eventName == null) {
            // A null name throws NullPointerException after logging, without reaching the filter,
            // the listeners or the metrics.
            throw new NullPointerException(STRINGS[33]);
        }

        // Before the first config update there is no filter, and the session log is told of the
        // unfiltered event. Later, a type outside the allowed set is dropped before listeners or
        // metrics see it.
        if (this.allowedEventTypes == null) {
            this.sessionLog.onUnfilteredEvent();
        } else if (!this.allowedEventTypes.contains(eventType)) {
            return;
        }

        // Runtime listeners are called before the lock is taken, and only for events that passed
        // the filter.
        this.notifyEvent(eventName, eventType, userDict);

        synchronized (this) {
            // DATA and ATTRIBUTE events are logged but not counted. Other types add 1.0 under a
            // key made of the type's prefix and buildEventName.
            if (eventType != EventType.DATA && eventType != EventType.ATTRIBUTE) {
                this.metricsTracker.addValue(eventType.getV3Prefix() + buildEventName(eventName, eventType, userDict), 1.0);
            }

            this.sessionLog.recordEvent(eventName, eventType, userDict);
            this.eventSink.scheduleSend();
        }
    }

    private static String buildEventName(String inputName, EventType eventType, Map<String, Object> userDict) {
        // Only VIEW and INTERACTION events get a composed name; every other type keeps the input
        // name unchanged.
        if (eventType != EventType.VIEW && eventType != EventType.INTERACTION) {
            return inputName;
        }

        // For composed names the input name is not used; the result is built only from payload
        // values, in three steps.
        String result = "";

        if (userDict.containsKey(STRINGS[40])) {
            result += userDict.get(STRINGS[45]);
        }

        // The constant is on the left of equals, so a missing payload value compares false without
        // throwing. Only one of the two branches can append.
        if (STRINGS[54].equals(userDict.get(STRINGS[51]))) {
            if (userDict.containsKey(STRINGS[50])) {
                if (result.length() > 0) {
                    result += STRINGS[46];
                }
                result += userDict.get(STRINGS[52]);
            }
        } else if (STRINGS[49].equals(userDict.get(STRINGS[53]))) {
            if (userDict.containsKey(STRINGS[47])) {
                if (result.length() > 0) {
                    result += STRINGS[48];
                }
                result += userDict.get(STRINGS[39]);
            }
        }

        // The last value is appended with a separator only when something is already there;
        // otherwise it becomes the whole result.
        if (userDict.containsKey(STRINGS[42])) {
            if (result.length() > 0) {
                result += STRINGS[44] + userDict.get(STRINGS[41]) + "";
            } else {
                result += userDict.get(STRINGS[43]);
            }
        }

        return result;
    }

    /**
     * Record custom properties under the given category.
     *
     * @param category The category of data to submit
     * @param userData The data to submit
     */
    public void trackCustomProperties(String category, Map<String, Object> userData) {
        if (shutdown) {
            return;
        }

        // Custom properties go straight to the session log; they are not filtered by event type
        // and don't touch metrics.
        synchronized (this) {
            this.sessionLog.recordCustomProperties(category, userData);
            this.eventSink.scheduleSend();
        }
    }

    /**
     * Record a count of the named metric.
     *
     * @param metricName The name of the metric to add as a count
     */
    public void recordCountEvent(String metricName) {
        if (shutdown) {
            return;
        }

        final HashMap<String, Object> attributes = new HashMap<>();

        // Unlike recordMetric, the runtime listeners hear of this before the lock is taken and
        // before the metric is counted.
        this.notifyEvent(metricName, EventType.METRIC, attributes);

        synchronized(this) {
            this.metricsTracker.addValue(metricName, 1.0);
            this.sessionLog.recordEvent(metricName, EventType.METRIC, attributes);
            this.eventSink.scheduleSend();
        }
    }

    /**
     * Record a value for the named metric.
     *
     * @param metricName The name of the metric
     * @param value The value to record
     */
    public void recordMetricValue(String metricName, double value) {
        if (shutdown) {
            return;
        }

        synchronized(this) {
            // setValue replaces the metric's value instead of adding to it, and the payload
            // reports the value that was set.
            this.metricsTracker.setValue(metricName, value);

            // Deliver a user callback
            final Map<String, Object> attributes = new HashMap<>();
            attributes.put(STRINGS[6], value);
            this.sessionLog.recordEvent(metricName, EventType.METRIC, attributes);
            this.notifyEvent(metricName, EventType.METRIC, attributes);
            this.eventSink.scheduleSend();
        }
    }

    // must be thread-safe blocking
    public void sendPendingData() {
        if (shutdown) {
            return;
        }

        // gather what we need in a synchronized frame; the upload itself runs outside of it
        final List<JSONObject> events;
        // Raw list of upload endpoints taken from the current update's target.
        final List endpoints;
        final UpdateRecord activeState;
        final long metricLastVersion;
        final EventBatch workingStates;
        final Map<String, Object> systemDict;
        final Map<String, Object> defaultsDict;

        synchronized (this) {
            // Without a current update there is nothing to upload against, so the call logs and
            // returns before reading any other state.
            activeState = this.experimentStore.getCurrentUpdate();

            if (activeState == null) {
                Logger.info(TAG, STRINGS[65]);
                return;
            }

            // The tracker state is captured here so the same object can be merged back after a
            // successful upload.
            workingStates = this.metricsTracker.getState();
            systemDict = this.propertyStore.getAllValues();
            defaultsDict = this.propertyStore.getUnqualifiedMap(KeyScheme.DEFAULT);
            metricLastVersion = this.metricsTracker.getLastVersion();
            events = this.sessionLog.getPendingEvents();
            // Removes disallowed keys from the pending events in place, before they are uploaded.
            this.filterDisallowedKeys(events);

            endpoints = activeState.getTarget().getKeys();

            // A null or empty endpoint list logs and returns without uploading.
            if (endpoints == null || endpoints.size() == 0) {
                Logger.info(TAG, STRINGS[66]);
                return;
            }
        }


        // The upload runs after the monitor is released; getState inside the argument list takes
        // the lock again only briefly.
        HttpURLConnection result = eventSink.upload(endpoints,
                activeState,
                workingStates,
                systemDict,
                defaultsDict,
                metricLastVersion,
                events,
                this.getState());

        // A null result merges nothing and doesn't mark any events as uploaded; a non-null result
        // merges the captured state and tells the session log which events went out.
        if (result != null) {
            this.metricsTracker.mergeState(workingStates);
            this.sessionLog.onUploaded(events, result);
        }
    }

    /**
     * For each event, walks the nested properties object and removes each key whose first
     * character maps to an event type outside the allowed set. Empty names, unknown prefixes,
     * events without that object, and a null allowed set keep every key.
     */
    protected void filterDisallowedKeys(final List<JSONObject> normalizedEvents) {
        for (JSONObject event : normalizedEvents) {
            final JSONObject eventProps = event.optJSONObject(STRINGS[55]);
            if (eventProps != null) {
                final Iterator<String> keys = eventProps.keys();
                while (keys.hasNext()) {
                    final String name = keys.next();
                    final EventType eventType = name.length() == 0 ? null : BaseEvent.typeByPrefix.get(name.substring(0, 1));
                    if (eventType != null && allowedEventTypes != null && !allowedEventTypes.contains(eventType)) {
                        // Removes through the iterator, so the object is changed while being
                        // walked without breaking the iteration.
                        keys.remove();
                    }
                }
            }
        }
    }

    public synchronized void shutdown() {
        // The flag is set first so that the unsynchronized methods see it at once. Because the
        // method is synchronized, it waits for any running synchronized section before flushing.
        shutdown = true;

        sessionLog.flush();
        metricsTracker.publish();
        eventSink.stop();
    }

    /**
     * Get the active tests of the current snapshot.
     *
     * @return list of the active tests
     */
    public synchronized List<TestRecord> getActiveTests() {
        // Returns a new empty list after shutdown or without a snapshot, never null.
        if (shutdown) {
            return new ArrayList<>();
        }

        final Snapshot latestState = this.experimentStore.getSnapshot();

        if (latestState == null) {
            return new ArrayList<>();
        }

        return latestState.getActiveTests();
    }

    public synchronized UpdateRecord getCurrentState() {
        return this.experimentStore.getCurrentUpdate();
    }

    public synchronized void setSystemAttributes(final Map<String, Object> attributes) {
        this.setAttributes(KeyScheme.SYSTEM, attributes);
    }

    public synchronized Object getAttribute(final KeyScheme scheme, final String key) {
        return this.propertyStore.getValue(scheme, key);
    }

    public synchronized void setAttribute(final KeyScheme scheme, final String key, final Object value) {
        // Wraps one entry in a SingleAttributeMap so that a single attribute follows the same
        // merge and refresh path as a map.
        setAttributes(scheme, new SingleAttributeMap(this, key, value));
    }

    // thread-safe blocking - sets the given attribute to the given scheme
    public synchronized void setAttributes(final KeyScheme scheme, final Map<String, Object> attributes) {
        if (shutdown) {
            return;
        }

        // A refresh is requested only when the merge reports a change, and never for the
        // exposure-count scheme, which recordExposure writes on its own path.
        if (this.propertyStore.mergeValues(scheme, attributes)) {
            if (scheme != KeyScheme.EXPOSURE_COUNTS) {
                this.notifyStateChanged(STRINGS[7]);
            }
        }
    }

    // thread-safe blocking - reload the given scheme
    public synchronized void refreshSetting(KeyScheme scheme) {
        this.refreshSettings(Arrays.asList(scheme));
    }

    // thread-safe blocking - reload the given schemes
    public synchronized void refreshSettings(List<KeyScheme> schemes) {
        if (shutdown) {
            return;
        }
        // Qualified entries are removed for every scheme, then a single state change is sent, even
        // for an empty list.
        for (KeyScheme scheme : schemes) {
            this.propertyStore.removeQualified(scheme);
        }
        this.notifyStateChanged(STRINGS[72]);
    }

    // requests a state refresh when processed metadata is available
    synchronized void notifyStateChanged(String type) {
        final UpdateRecord state = this.experimentStore.getCurrentUpdate();
        // Changes are pushed only once there is a current update whose target is an
        // ExperimentConfig; otherwise nothing is refreshed.
        if (state == null || !(state.getTarget() instanceof ExperimentConfig)) {
            return;
        }

        requestRefresh(new StateChangeTask(this, type));
    }

    private synchronized void loadReflection() {
        try {
            // Looks up the class by name and two methods on it. trackMethod is assigned before the
            // second lookup, so a missing second method leaves it set while setTagsMethod stays
            // null, and reportToReflection then stays off.
            final Class<?> trackerClass = Class.forName(STRINGS[61]);
            trackMethod = trackerClass.getDeclaredMethod(STRINGS[57], String.class, Map.class);
            setTagsMethod = trackerClass.getDeclaredMethod(STRINGS[60], String.class, String[].class);

            Logger.infoTagged(TAG, STRINGS[58]);
        }catch(ClassNotFoundException e) {
            Logger.infoTagged(TAG, STRINGS[59]);
        }catch(NoSuchMethodException e) {
            Logger.warningTagged(TAG, STRINGS[62]);
        }
    }

    /**
     * Sends the test as an event to the reflected tracker, then sends the tag list of every test
     * the user has participated in, under the same event name. Both calls use a null receiver, so
     * the methods are static. Reflection failures are logged as warnings.
     */
    synchronized public void reportToReflection(TestRecord participantRecord) {
        // forward the test data to any reflective listeners
        if ( trackMethod != null && setTagsMethod != null && this.reflectionEnabled ) {
            final String eventName = STRINGS[75];
            final String eventCaption = participantRecord.getTestName();

            // track the event
            final String eventTags = participantRecord.getVariantName();
            // Three attributes are sent: the test name, the variant name, and the two combined
            // into one string.
            final Map<String, Object> attributes = new HashMap<>();
            attributes.put(STRINGS[76], participantRecord.getTestName());
            attributes.put(STRINGS[79], participantRecord.getVariantName());
            attributes.put(STRINGS[77], eventCaption + "" + eventTags);
            try {
                trackMethod.invoke(null, eventName, attributes);

                // May return the cached map. A test counts as a tag only when its info reports
                // that the user has participated.
                final Map<String, ApptimizeTestInfo> infos = getTestInfos();
                final List<String> tags = new ArrayList<>();

                for (final String key : infos.keySet()) {
                    final ApptimizeTestInfo info = infos.get(key);
                    if (info.userHasParticipated()) {
                        tags.add(info.getTestName() + "" + info.getEnrolledVariantName());
                    }
                }
                setTagsMethod.invoke(null, eventName, tags.toArray(new String[tags.size()]));
            }catch(IllegalAccessException e) {
                Logger.warningTagged(TAG, STRINGS[74]);
            }catch(InvocationTargetException e) {
                Logger.warningTagged(TAG, STRINGS[78]);
            }
        }
    }

    private ApptimizeTestInfo buildTestInfo(TestRecord experiment) {
        final Long experimentId = experiment.getId();
        Date lastEnrolled = null;
        // The enrollment time is converted only when present and stays null otherwise.
        if (null != experiment.getEnrolledAt()) {
            lastEnrolled = ProcessNames.toDate(experiment.getEnrolledAt());
        }
        final Map<Long, Long> timestamps = instantUpdateStore.getApplyTimes();
        Date instantUpdateOrWinnerApply = null;
        // The apply time is set only when the instant-update store holds an entry for this test
        // id.
        if (timestamps.containsKey(experimentId)) {
            instantUpdateOrWinnerApply = ProcessNames.toDate(timestamps.get(experimentId));
        }

        final String participantStr = "" + experimentId + "" + experiment.getSessionVersion();
        // Reads the participant key that recordExposure writes; a missing value counts as 0.
        Integer exposureCount = (Integer) propertyStore.getValue(KeyScheme.EXPOSURE_COUNTS, participantStr);
        if (exposureCount == null) {
            exposureCount = 0;
        }

        return new ApptimizeTestInfo(experiment.getTestName(),
                experiment.getVariantId(),
                experiment.getVariantKey(),
                experiment.getVariantName(),
                experimentId,
                lastEnrolled,
                instantUpdateOrWinnerApply,
                instantUpdateStore.lookup(experimentId.longValue()),
                experiment.getSessionVersion(),
                experiment.getVariantIndex(),
                exposureCount,
                this.getUserIdentifier(),
                this.getDeviceId());
    }

    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        // A non-null cache is returned as is, so callers get the same unmodifiable map until
        // something clears it.
        if (this.testInfoCache != null) {
            Logger.verbose(TAG, STRINGS[23]);
            return testInfoCache;
        }

        final Map<String, ApptimizeTestInfo> computedInfos  = new HashMap<>();

        final UpdateRecord activeState = this.experimentStore.getCurrentUpdate();
        // Without a current update, or with a non-ExperimentConfig target, an empty map is
        // returned and not cached, so the next call tries again.
        if (activeState == null) {
            return Collections.unmodifiableMap(computedInfos);
        }

        final Target saved = activeState.getTarget();
        if (!(saved instanceof ExperimentConfig)) {
            return Collections.unmodifiableMap(computedInfos);
        }

        final ExperimentConfig currentState = (ExperimentConfig) saved;

        // The participating ids come from the snapshot, not from the enlisted set, and each is
        // resolved against the current update's tests.
        final Set<Long> activeTestIds = this.getParticipatingIds();

        for (final Long participantId : activeTestIds) {
            final TestRecord participantRecord = currentState.getTest(participantId);

            // Ids with no matching test are logged and skipped, so the map can hold fewer entries
            // than there are ids.
            if (participantRecord == null) {
                Logger.warningTagged(TAG, STRINGS[21] + participantId + STRINGS[20]);
                continue;
            }

            final ApptimizeTestInfo info = this.buildTestInfo(participantRecord);
            // Keyed by test name: two ids with the same test name keep only the one whose
            // iteration came last.
            computedInfos.put(participantRecord.getTestName(), info);
        }

        Logger.verbose(TAG, STRINGS[22]);
        this.testInfoCache = Collections.unmodifiableMap(computedInfos);
        return this.testInfoCache;
    }

    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        // Follows the same rules as getTestInfos: a non-null cache is returned directly, and empty
        // results from missing state are not cached.
        if (this.instantUpdateCache != null) {
            Logger.verbose(TAG, STRINGS[12]);
            return instantUpdateCache;
        }

        Map<String, ApptimizeInstantUpdateOrWinnerInfo> computedInfos  = new HashMap<>();

        final UpdateRecord activeState = this.experimentStore.getCurrentUpdate();
        if (activeState == null) {
            return Collections.unmodifiableMap(computedInfos);
        }

        // Needs both the current update and the snapshot: the snapshot supplies the variants and
        // the active tests that targets are matched against.
        final Snapshot latestState = this.experimentStore.getSnapshot();
        if (latestState == null) {
            return Collections.unmodifiableMap(computedInfos);
        }

        final Target saved = activeState.getTarget();
        if (!(saved instanceof ExperimentConfig)) {
            return Collections.unmodifiableMap(computedInfos);
        }

        final ExperimentConfig currentState = (ExperimentConfig) saved;

        Collection<KeyedSetting> registeredStates = latestState.getAllVariants().values();
        List<TestRecord> activeTests = latestState.getActiveTests();

        // the format-4 config model holds no instant-update or winner entries, so no record applies
        final List<InstantUpdateRecord> instantUpdates = Collections.emptyList();
        for (InstantUpdateRecord record : instantUpdates) {
            final List<Object> targetList = record.getTargets();
            if (targetList == null) {
                continue;
            }
            for (Object target : targetList) {
                // a target counts when it is a known variant or an active test
                final boolean matches = (target instanceof KeyedSetting && registeredStates.contains(target))
                        || (target instanceof TestTarget && activeTests.contains(((TestTarget) target).getTest()));
                // For each record, the first matching target wins and the break stops the inner
                // loop, so each record name appears at most once.
                if (!matches) {
                    continue;
                }

                // The kind comes from isWinner. The winner name fields are filled only for
                // winners, and the instant-update fields only when isInstantUpdate is true.
                UpdateKind type = record.isWinner() ? UpdateKind.WINNER : UpdateKind.INSTANT_UPDATE;

                final ApptimizeInstantUpdateOrWinnerInfo info = new ApptimizeInstantUpdateOrWinnerInfo(
                        type,
                        record.isWinner().booleanValue() ? record.getWinnerVariantName() : null,
                        record.isWinner().booleanValue() ? record.getName() : null,
                        record.isInstantUpdate().booleanValue() ? record.getInstantUpdateName() : null,
                        record.isInstantUpdate().booleanValue() ? record.getName() : null,
                        record.getTestId(),
                        record.getVariantId(),
                        this.getUserIdentifier(),
                        this.getDeviceId());
                computedInfos.put(record.getName(), info);
                break;
            }
        }

        Logger.verbose(TAG, STRINGS[13]);
        this.instantUpdateCache = Collections.unmodifiableMap(computedInfos);
        return this.instantUpdateCache;
    }

    /**
     * Built fresh on every call, with no cache, and empty when there is no current update or the
     * target isn't an ExperimentConfig.
     */
    public synchronized Map<Long, Map<String, Object>> getTestsAsMaps() {
        final Map<Long, Map<String, Object>> testMap = new HashMap<>();

        final UpdateRecord state = this.experimentStore.getCurrentUpdate();
        if (state == null) {
            return Collections.unmodifiableMap(testMap);
        }

        final Target savedState = state.getTarget();
        if (!(savedState instanceof ExperimentConfig)) {
            return Collections.unmodifiableMap(testMap);
        }

        final ExperimentConfig activeState = (ExperimentConfig)savedState;

        for (TestRecord experimentRecord : activeState.getTests()) {
            final Map<String, Object> current = new HashMap<>();

            current.put(STRINGS[18], experimentRecord.getId());
            current.put(STRINGS[17], experimentRecord.getVariantName());
            current.put(STRINGS[19], experimentRecord.getVariantId());
            current.put(STRINGS[16], experimentRecord.getTestName());

            // Each test becomes an unmodifiable four-entry map keyed by test id; tests sharing an
            // id keep the last one listed.
            testMap.put(experimentRecord.getId(), Collections.unmodifiableMap(current));
        }

        return Collections.unmodifiableMap(testMap);
    }

    /**
     * @param newUser The new customer user id
     */
    public synchronized void setUserIdentifier(final String newUser) {
        // Does nothing when DeviceIds.same reports the ids as equal. Otherwise the old user's
        // enrollments are reported as ended before the id changes.
        if (!DeviceIds.same(customerUserId, newUser)) {
            this.unenrollAllExperiments(this.experimentStore.getSnapshot());

            // appContext receives the new identity before persistIdentity runs, because
            // persistIdentity reads the identity from appContext.
            this.customerUserId = newUser;
            appContext.setIdentity(new UserIdentity(newUser, deviceId));
            persistIdentity();

            // persist and notify that the userID changed
            sessionLog.setUserId(newUser);
            experimentStore.setUserId(newUser);

            // Clearing the system and user schemes triggers a single state change, so attributes
            // are reloaded for the new user.
            refreshSettings(Arrays.asList(KeyScheme.SYSTEM,
                    KeyScheme.USER,
                    KeyScheme.USER_STATE,
                    KeyScheme.USER_HISTORY,
                    KeyScheme.USER_CUSTOM));
            // The diff starts from null, so the handler compares the current snapshot against
            // nothing.
            mergeStates(null, experimentStore.getSnapshot());
        }
    }

    /**
     * @return The customer user id
     */
    public String getUserIdentifier() {
        return customerUserId;
    }

    /**
     * @return The device id given at construction
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Replaced under the lock; handleEnrollmentChange reads it under the same lock before
     * dispatch.
     */
    public synchronized void setExperimentRunListener(final Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(final Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }

    public synchronized void setEnrollmentListener(final Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentListener = listener;
    }

    public synchronized void addExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.remove(listener);
    }

    /**
     * Comes from the data store's snapshot, not from activeExperimentIds; the enlisted set is only
     * a request and the snapshot holds the participation that resulted.
     */
    final synchronized Set<Long> getParticipatingIds() {
        return experimentStore.getSnapshotIds();
    }

    public synchronized ValueProvider getConfig() {
        return this.valueProvider;
    }

    public synchronized Snapshot getState() {
        return this.experimentStore.getSnapshot();
    }

    /**
     * Wraps the store's map in an unmodifiable view; writes go through setAttribute or
     * setAttributes.
     */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(this.propertyStore.getAllValues());
    }

    public synchronized Map<String, Object> getDefaultAttributes() {
        return this.propertyStore.getUnqualifiedMap(KeyScheme.DEFAULT);
    }

    public synchronized Map<String, Object> getAttributesFor(final EntryFilter user) {
        return this.propertyStore.filter(user);
    }

    public synchronized Map<String, Object> getAttributesOf(final KeyScheme scheme) {
        return this.propertyStore.getUnqualifiedMap(scheme);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(this.featureFlags.getResults());
    }

    public synchronized Map<String, Set<String>> getTags() {
        return Collections.unmodifiableMap(this.tagProvider.getTags());
    }

    public synchronized List<Map<String, Object>> getCustomEvents() {
        return Collections.unmodifiableList(this.customEvents.getEvents());
    }

    /**
     * Static, so callers without an instance can read one scheme of a property store in its
     * unqualified form.
     */
    public static Map<String, Object> getAttributeMap(final PropertyStore propertyStore,
                                                      final KeyScheme key) {
        return propertyStore.getUnqualifiedMap(key);
    }

}
