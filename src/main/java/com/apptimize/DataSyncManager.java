/*
 * Keeps experiment configuration in sync by holding two UpdateState objects, a base state and a
 * pending state, with currentState pointing at whichever one is active. Incoming configurations
 * flow through applyRemote or applyUpdate into lifecycle-wrapped tasks, and mergeUpdate runs
 * handler pipelines over the configuration to build a new Snapshot. Each snapshot replacement is
 * posted to the platform's PRIMARY lane as a change task, and state changes are sent through
 * rpcClient together with an Adler32 checksum of the snapshot. Most members synchronize on the
 * instance, so snapshot and state switches are serialized, while queued events and RPC sends in
 * submitEvent and revertToBase happen after the lock is released. The static applyPending and
 * merge accessors give other classes a way to reach the private applyPendingUpdate and
 * mergeUpdate.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class DataSyncManager implements Evaluator
{
  /**
   * Assigned in the static block after the string table is filled, from the class's simple name.
   */
  static final String TAG;

  /**
   * Read only by applyUpdate, which loads a fresh Snapshot from it through SnapshotLoader when the
   * current record's target is not an ExperimentConfig.
   */
  private ValueSupplier stateSource;

  /**
   * Built in the constructor; every send passes an entry of STRINGS as its first argument and the
   * current checksum() as its second.
   */
  private EventHandler rpcClient;

  /**
   * Latest snapshot, null until the first load or save; every replacement is followed by
   * dispatchSnapshotChange with the old and new values.
   */
  private Snapshot snapshot;

  /**
   * Supplies the tag snapshot that mergeUpdate layers onto the configuration snapshot before any
   * pipeline runs.
   */
  private SnapshotAccessor tagSource;

  /**
   * Always refers to either baseState or pendingState; hasPendingState compares it to baseState by
   * reference, so it must never be replaced by a copy.
   */
  UpdateState currentState;

  /**
   * Wraps the pending supplier given to the constructor; submitEvent makes it current.
   */
  private final UpdateState pendingState;

  /**
   * The state passed to the constructor; revertToBase returns to it, and enqueueUpdate writes into
   * it while the pending state is active.
   */
  private final UpdateState baseState;

  /**
   * Wrapped in a fresh ProviderList on each runSyncTask or runLocalTask call.
   */
  private final List<Lifecycle> providers;

  private final ExperimentManager experimentManager;

  private final ConfigSource configSource;

  private final VariantManager variantManager;

  private final String deviceId;

  private final String appKey;

  /**
   * Not final; whatever value it holds when mergeUpdate runs is handed to the SessionHandler in
   * buildPipeline.
   */
  private String userId;

  private final AppContext environment;

  /**
   * Counts onRetry calls made while the pending state is active; submitEvent resets it to 0.
   */
  private int retryCount = 0;

  /**
   * A CopyOnWriteArrayList, so iterating it does not throw ConcurrentModificationException if a
   * listener is added during the loop.
   */
  List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();

  /**
   * Holds 18 entries after the static block runs; the indices are used as log messages and RPC
   * names throughout the class.
   */
  private static final String[] STRINGS;

  // Decodes the string table used for log messages and RPC names.
  static {
    // One slot per decoded entry; the outer loop stores exactly 18 values, in slot order 0 through
    // 17.
    String[] table = new String[18];
    String[] output = table;
    int slot = 0;
    String encoded = "";
    // Starts at -1 so the first pass takes the switch's default branch, which fills slot 0 and
    // moves on to step 0.
    int step = -1;
    // Each pass of this labelled loop turns the current encoded string into one table entry; the
    // inner loop alternates between transforming one character (phase 0) and checking whether
    // every character is done (phase 1).
    decode:
    while (true) {
      int current = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int phase;
      // A string of one character or less starts directly in phase 0; a longer one begins with the
      // completion check in phase 1.
      if (length <= 1) {
        phase = 0;
      } else {
        phase = 1;
      }
      while (true) {
        if (phase == 0) {
          char[] work = buffer;
          int index = position;
          while (index < limit) {
            char c = work[index];
            int key;
            // The key for a character depends only on its position modulo 5, so the five keys
            // repeat in a fixed cycle along the string.
            switch (position % 5) {
              case 0:
                key = 26;
                break;
              case 1:
                key = 67;
                break;
              case 2:
                key = 19;
                break;
              case 3:
                key = 5;
                break;
              default:
                key = 65;
                break;
            }
            // XOR with the same key is its own inverse, so this single step both encodes and
            // decodes.
            work[index] = (char) (c ^ key);
            position++;
            // Leaves the loop after one character so that phase 1 can check for completion before
            // the next character is processed.
            if (limit != 0) {
              break;
            }
            work = buffer;
            index = limit;
          }
          phase = 1;
          continue;
        }
        if (limit <= position) {
          // Interned, so equal entries share a single String instance.
          String value = new String(buffer).intern();
          // Each case stores the finished value and then sets the next slot and step. For example,
          // step 0 stores into slot 1 and selects slot 2, and case 16 fills slot 17 and ends the
          // whole loop.
          switch (current) {
            case 0:
              output[slot] = value;
              output = table;
              slot = 2;
              encoded = "";
              step = 1;
              continue decode;
            case 1:
              output[slot] = value;
              output = table;
              slot = 3;
              encoded = "";
              step = 2;
              continue decode;
            case 2:
              output[slot] = value;
              output = table;
              slot = 4;
              encoded = "";
              step = 3;
              continue decode;
            case 3:
              output[slot] = value;
              output = table;
              slot = 5;
              encoded = "";
              step = 4;
              continue decode;
            case 4:
              output[slot] = value;
              output = table;
              slot = 6;
              encoded = "";
              step = 5;
              continue decode;
            case 5:
              output[slot] = value;
              output = table;
              slot = 7;
              encoded = "";
              step = 6;
              continue decode;
            case 6:
              output[slot] = value;
              output = table;
              slot = 8;
              encoded = "";
              step = 7;
              continue decode;
            case 7:
              output[slot] = value;
              output = table;
              slot = 9;
              encoded = "";
              step = 8;
              continue decode;
            case 8:
              output[slot] = value;
              output = table;
              slot = 10;
              encoded = "";
              step = 9;
              continue decode;
            case 9:
              output[slot] = value;
              output = table;
              slot = 11;
              encoded = "";
              step = 10;
              continue decode;
            case 10:
              output[slot] = value;
              output = table;
              slot = 12;
              encoded = "";
              step = 11;
              continue decode;
            case 11:
              output[slot] = value;
              output = table;
              slot = 13;
              encoded = "";
              step = 12;
              continue decode;
            case 12:
              output[slot] = value;
              output = table;
              slot = 14;
              encoded = "";
              step = 13;
              continue decode;
            case 13:
              output[slot] = value;
              output = table;
              slot = 15;
              encoded = "";
              step = 14;
              continue decode;
            case 14:
              output[slot] = value;
              output = table;
              slot = 16;
              encoded = "";
              step = 15;
              continue decode;
            case 15:
              output[slot] = value;
              output = table;
              slot = 17;
              encoded = "";
              step = 16;
              continue decode;
            case 16:
              output[slot] = value;
              break decode;
            default:
              output[slot] = value;
              output = table;
              slot = 1;
              encoded = "";
              step = 0;
              continue decode;
          }
        }
        phase = 0;
      }
    }
    STRINGS = table;
    TAG = DataSyncManager.class.getSimpleName();
  }

  /**
   * The first nine parameters feed fields directly, but the pendingState parameter is a supplier
   * that gets wrapped in a new UpdateState, and it is not the field of the same name.
   */
  public DataSyncManager(UpdateState currentState, final ValueSupplier stateSource, ValueSupplier pendingState, List<Lifecycle> providers, ExperimentManager experimentManager,
                  ConfigSource configSource, VariantManager variantManager, String deviceId, String userId, String appKey, AppContext env, SnapshotAccessor tagSource) {
    this.currentState = currentState;
    // Base and current start as the same object, so hasPendingState is false unless the pending
    // state below already holds a record.
    this.baseState = currentState;
    this.stateSource = stateSource;
    this.providers = providers;
    this.experimentManager = experimentManager;
    this.configSource = configSource;
    this.variantManager = variantManager;
    this.deviceId = deviceId;
    this.appKey = appKey;
    this.environment = env;
    this.tagSource = tagSource;

    setUserId(userId);

    Logger.info(TAG, STRINGS[15]);

    this.pendingState = new UpdateState(pendingState, environment, true);
    // A record left in the pending state makes it current at startup, so hasPendingState is true
    // right after construction.
    if (this.pendingState.getRecord() != null) {
      this.currentState = this.pendingState;
      this.pendingState.refresh();
    }
    // Registers three named methods on the RPC client; if a reflective lookup fails, the client is
    // still built, but without any registered methods.
    try {
      this.rpcClient = new RequestBuilder(this).addMethod(STRINGS[14], DataSyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)).addMethod(STRINGS[13], DataSyncManager.class.getDeclaredMethod(""))
        .addMethod(STRINGS[11], DataSyncManager.class.getDeclaredMethod("", Map.class)).build(env.getAgentManager());
    } catch(NoSuchMethodException e) {
      Logger.errorTaggedWithThrowable(TAG, STRINGS[12], e);
      this.rpcClient = new RequestBuilder(this).build(env.getAgentManager());
    }

    this.setUserId(userId);
  }

  /**
   * Folds the DataCodec checksum of the snapshot's experiment ids into an Adler32, then the
   * checksum of its field names, in that fixed order. Without a snapshot, empty sets are used, so
   * the method still returns a value.
   */
  @Override
  public synchronized long checksum() {
    Adler32 check32 = new Adler32();
    Set<Long> experiments = new HashSet<Long>();
    Set<String> fields = new HashSet<String>();
    if (snapshot != null) {
      experiments = snapshot.getExperimentIds();
      fields = snapshot.getFieldNames();
    }

    DataCodec.updateChecksumWithLong(check32, DataCodec.checksumOf(experiments));
    DataCodec.updateChecksumWithLong(check32, DataCodec.checksumOf(fields));
    return check32.getValue();
  }

  /**
   * While no pending state is active, the update goes through applyRemote with totalApply false.
   * Otherwise the new record is only stored on baseState, so it takes effect when revertToBase
   * makes the base state current again.
   */
  public synchronized void enqueueUpdate(ExperimentConfig config, final String sourceId, String sourceLabel,
                                         EventBatch events, Set<Long> experimentIDs, boolean matchingVariantsOnly, ConfigSnapshot snapshot, final ApptimizeTask followUpTask) {
    if (!hasPendingState()) {
      applyRemote(config, sourceId, sourceLabel, false, events,
                  experimentIDs, matchingVariantsOnly, snapshot, followUpTask);
    } else {
      // The final argument is false here, while applyRemote builds its record with true.
      UpdateRecord patch = new UpdateRecord(this.appKey, sourceId, sourceLabel,
                                            environment.getPlatform().getAppVersion(), environment.getPlatform().getLibraryVersion(), config, experimentIDs, DeviceIds.current(), false);
      baseState.setRecord(patch);
      if (followUpTask != null) {
        followUpTask.run();
      }
    }
  }

  /**
   * Works from the current state's record. An ExperimentConfig target is handed to a
   * PendingApplyTask through the local lifecycle. Any other target makes the method reload the
   * snapshot from stateSource and then run followUpTask through the local lifecycle.
   */
  public synchronized void applyUpdate(EventBatch events, Set<Long> experimentIDs, boolean matchingVariantsOnly,
                                       ConfigSnapshot snapshot, final ApptimizeTask followUpTask) {

    UpdateRecord patch = this.currentState.getRecord();
    if(patch!= null) {
      final Target variant = patch.getTarget();
      if (variant instanceof ExperimentConfig) {
        this.runLocalTask(variant, new PendingApplyTask(this, variant,
                                                events, patch, experimentIDs, matchingVariantsOnly, snapshot, followUpTask));

      } else {
        // Disk writes are allowed only while the snapshot loads; the finally block restores the
        // previous thread policy even if loading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
          Snapshot oldSnapshot = this.snapshot;
          this.snapshot = SnapshotLoader.load(this.stateSource.provide(), this.environment);
          this.dispatchSnapshotChange(oldSnapshot, this.snapshot, ChangeType.UPDATED);
        }
        finally {
          StrictMode.setThreadPolicy(oldPolicy);
        }

        this.runLocalTask(variant, new FollowUpTask(this, followUpTask));
      }
    } else {
      // With no record, followUpTask is run directly without a null check, so callers must supply
      // one in that case.
      Logger.debugTagged(TAG, STRINGS[8]);
      followUpTask.run();
    }
  }

  /**
   * Merges only when no current record exists or the pending target's sequence is not lower than
   * the current one. For example, current 5 and pending 7 merges, while current 8 and pending 7 is
   * skipped.
   */
  private synchronized void applyPendingUpdate(Target pendingVariant, EventBatch events, UpdateRecord patch, Set<Long> experimentIDs,
                                               boolean matchingVariantsOnly, ConfigSnapshot snapshot) {
    UpdateRecord currentPatch = this.getCurrentUpdate();
    if ((currentPatch == null) || (currentPatch.getTarget().getSequence() <= pendingVariant.getSequence())) {
      // The cast assumes pendingVariant is an ExperimentConfig, which is the only kind applyUpdate
      // passes to PendingApplyTask.
      mergeUpdate((ExperimentConfig) pendingVariant, events, patch, experimentIDs, matchingVariantsOnly, snapshot);
    }
  }

  public void setUserId(String userId) {this.userId = userId; }

  /**
   * Wraps task in a SyncLifecycleTask bound to the providers and the variant; newLocalTask below
   * does the same with LocalLifecycleTask.
   */
  static ApptimizeTask newSyncTask(Target variant, ProviderList<Lifecycle> providers, ApptimizeTask task) {
    return new SyncLifecycleTask(providers, task, variant);
  }

  private static ApptimizeTask newLocalTask(Target variant, ProviderList<Lifecycle> providers, ApptimizeTask task) {
    return new LocalLifecycleTask(providers, task, variant);
  }

  /**
   * Builds the lifecycle wrapper and runs it right away on the calling thread.
   */
  private void runSyncTask(Target variant, ApptimizeTask task) {
    newSyncTask(variant, ProviderList.of(this.providers), task).run();
  }

  private void runLocalTask(Target variant, ApptimizeTask task) {
    newLocalTask(variant, ProviderList.of(this.providers), task).run();
  }

  // The first retry refreshes the current state, the second reverts to the base state.
  void onRetry() {
    // Retries are counted only in the main process and only while the pending state is active; a
    // third or later call changes nothing until submitEvent resets the counter.
    if (!environment.getAgentManager().isMainProcess()) {
      return;
    }
    if (!hasPendingState()) {
      return;
    }
    this.retryCount += 1;
    if (this.retryCount == 2) {
      revertToBase();
    } else if (this.retryCount == 1) {
      this.currentState.refresh();
    } else {
      return;
    }
  }

  /**
   * Makes the pending state current and activates it under the lock. The event queueing and RPC
   * send then happen outside the lock.
   */
  public void submitEvent(ExperimentConfig config) {
    synchronized (this) {
      this.retryCount = 0;
      Logger.info(TAG, STRINGS[6]);
      this.currentState = this.pendingState;
      this.currentState.refresh();
      this.currentState.activate();
    }
    // Queued with an empty source id and a null source label, unlike revertToBase, which passes
    // the record's own source values.
    this.experimentManager.queueEvent(config, "", null, true);
    try {
      // The checksum reflects the existing snapshot, because nothing in this method replaces it.
      this.rpcClient.send(STRINGS[5], this.checksum(), JsonUtil.toMap(config.toJson()));
    } catch (JSONException e) {
      // The event has already been queued when conversion fails, so only the RPC send is skipped.
      Logger.warningTaggedWithThrowable(TAG, STRINGS[7], e);
      environment.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
    }

  }

  /**
   * Refreshes the state being left before switching to baseState, then reads the base record while
   * still holding the lock.
   */
  public void revertToBase() {
    Target variant = null;
    UpdateRecord patch = null;
    synchronized (this) {
      this.currentState.refresh();
      this.currentState = this.baseState;
      patch = this.currentState.getRecord();
      if (patch != null) {
        variant = patch.getTarget();
      }
    }

    // instanceof is false for a null variant, so no event is queued when the base state has no
    // record.
    if ((variant instanceof ExperimentConfig)) {
      this.experimentManager.queueEvent((ExperimentConfig)variant, patch.getSourceId(), patch.getSourceLabel(), true);
    }
    // The payload is a one-element array holding null, sent with the checksum of the current
    // snapshot.
    this.rpcClient.send(STRINGS[0], this.checksum(), new Object[]{null});
  }

  /**
   * Null contents mean a revert to the base state. Parseable contents are submitted through
   * submitEvent. A parse failure is logged and reported, and nothing else happens.
   */
  public void processRemote(Map<Object, Object> contents) {
    if (null == contents) {
      this.revertToBase();
      return;
    }
    ExperimentConfig experimentConfig = null;
    try {
      experimentConfig = ExperimentConfig.fromJson(JsonUtil.toJsonObject(contents), environment);
    } catch (JSONException e) {
      Logger.warningTaggedWithThrowable(TAG, STRINGS[16], e);
      environment.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
    }
    if (null != experimentConfig) {
      submitEvent(experimentConfig);
    }

  }

  /**
   * Parses each entry as a KeyedSetting. A ClassCastException is turned into a JSONException so
   * callers need only one catch, and the first bad entry aborts the whole map.
   */
  private Map<String, KeyedSetting> deserializeStates(Map<String, Map<Object, Object>> states) throws JSONException{
    Map<String, KeyedSetting> results = new HashMap<String, KeyedSetting>();

    for(Map.Entry<String, Map<Object, Object>> state: states.entrySet()) {
      try {
        results.put(state.getKey(), (KeyedSetting)SettingParser.parse(JsonUtil.toJsonObject(state.getValue()), environment));
      } catch(ClassCastException e) {
        throw new JSONException(e.getMessage());
      }
    }
    return results;
  }

  /**
   * Rebuilds the snapshot from serialized maps and lists. If parsing throws, this.snapshot keeps
   * its old value and no change is dispatched, because the exception occurs before the assignment.
   */
  private synchronized void loadSnapshot(Map<Object, Object> programData,
                                         Map<String, Map<Object, Object>> numericStates,
                                         Map<String, Map<Object, Object>> customStates,
                                         Map<String, Long> counterStates, Set<Long> inProgressEvents, Set<String> fields, List<Object> eventLog) {
    try {
      final Snapshot oldSnapshot = this.snapshot;
      this.snapshot = new Snapshot(UpdateRecord.fromJson(JsonUtil.toJsonObject(programData), environment),
                                   this.deserializeStates(numericStates),
                                   this.deserializeStates(customStates), counterStates, inProgressEvents, fields,
                                   EventRecord.listFromJson(JsonUtil.toJsonArray(eventLog)));
      dispatchSnapshotChange(oldSnapshot, this.snapshot, ChangeType.RESTORED);
    } catch(JSONException e) {
      Logger.warningTaggedWithThrowable(TAG, STRINGS[9], e);
      environment.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
    } catch(MissingKeyException e) {
      Logger.warningTaggedWithThrowable(TAG, STRINGS[10], e);
      environment.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
    }
  }

  /**
   * Reverses deserializeStates by converting each setting's JSON into a Map, keeping the same
   * keys.
   */
  private static Map<String, Map<Object, Object>> serializeStates(Map<String, KeyedSetting> states) throws JSONException {
    Map<String, Map<Object, Object>>results = new HashMap<String, Map<Object, Object>>();
    for(Map.Entry<String, KeyedSetting> state : states.entrySet()) {
      results.put(state.getKey(), JsonUtil.toMap(state.getValue().toJson()));
    }
    return results;
  }

  /**
   * Replaces the snapshot and dispatches an UPDATED change before sending, so the checksum in the
   * send already covers the new snapshot.
   */
  private synchronized void saveSnapshot(UpdateRecord patch, Map<String, KeyedSetting> strStates,
                                         Map<String, KeyedSetting> numStates, Map<String, Long> counters,
                                         Set<Long> inProgressEvents, Set<String> fields, List<EventRecord> eventLog) {
    final Snapshot oldSnapshot = this.snapshot;
    this.snapshot = new Snapshot(patch, strStates, numStates, counters, inProgressEvents, fields, eventLog);
    dispatchSnapshotChange(oldSnapshot, this.snapshot, ChangeType.UPDATED);
    try {
      rpcClient.send(STRINGS[1], this.checksum(),
                  JsonUtil.toMap(patch.toJson()),
                  DataSyncManager.serializeStates(strStates),
                  DataSyncManager.serializeStates(numStates),
                  counters, inProgressEvents, fields, JsonUtil.toList(EventRecord.listToJson(eventLog)));
    } catch(JSONException e) {
      // On a conversion failure the snapshot is still replaced and listeners are still notified;
      // only the RPC send is skipped.
      Logger.warningTaggedWithThrowable(TAG, STRINGS[2], e);
      environment.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
    }
  }

  /**
   * Builds a record for the incoming config and runs the full pipeline when totalApply is set or
   * isNewerState accepts it. Otherwise the record only replaces the current state's record and
   * followUpTask runs.
   */
  synchronized void applyRemote(ExperimentConfig config, String sourceId, String sourceLabel,
                                boolean totalApply, EventBatch events, Set<Long> experimentIDs, boolean matchingVariantsOnly, ConfigSnapshot snapshot,
                                final ApptimizeTask followUpTask) {
    UpdateRecord currentPatch = this.currentState.getRecord();
    UpdateRecord patch = new UpdateRecord(this.appKey, sourceId,
                                          sourceLabel, this.environment.getPlatform().getAppVersion(), this.environment.getPlatform().getLibraryVersion(), config,
                                          experimentIDs, DeviceIds.current(), true);

    if (totalApply || isNewerState(currentPatch, patch)) {
      // The config's sequence number is passed to the PipelineTask along with the record.
      int version = config.getSequence();
      this.runSyncTask(config, new PipelineTask(this, version, patch, config, events, experimentIDs, matchingVariantsOnly, snapshot, followUpTask));
    } else {
      currentState.setRecord(patch);
      if (followUpTask != null) {
        followUpTask.run();
      }
    }

  }

  /**
   * Evaluates variants, layers their results, the tags and the config sequence onto the snapshot,
   * and then runs the pipelines that fill the local collections. Afterwards it applies the
   * counters, saves the snapshot and pushes the event batch, in that order.
   */
  private synchronized void mergeUpdate(ExperimentConfig config, EventBatch events, UpdateRecord patch, Set<Long> experimentIDs,
                                        boolean matchingVariantsOnly, ConfigSnapshot snapshot) {
    // A copy, so the later additions do not change the list inside the incoming batch.
    List<TrackedEvent> eventLog = new ArrayList<TrackedEvent>(events.getEventList());
    Map<Long, TrackedEvent> persistentSettings = events.getEventMap();

    // The variant results must exist before withFlags reads them on the next line.
    variantManager.evaluate(config.getVariants(), snapshot);
    ConfigSnapshot augmentedSnapshot = snapshot.withFlags(variantManager.getResults())
      .withTags(tagSource.getSnapshot())
      .withVersion(config.getSequence());
    Map<String, KeyedSetting> enrolledSettings = new HashMap<String, KeyedSetting>();
    Map<String, KeyedSetting> defaultSettings = new HashMap<String, KeyedSetting>();
    Map<String, Long> counters = new HashMap<String, Long>();
    Map<Long, TrackedEvent> updateSettings = new HashMap<Long, TrackedEvent>();
    Set<Long> changedExperiments = new HashSet<Long>();
    List<EventRecord> eventsToSend = new ArrayList<EventRecord>();
    CounterUpdate counterUpdate = CounterUpdate.create();
    // Evaluated once here and reused for every test below; a null ready list counts as met.
    boolean configConditionsFailed = !DataSyncManager.allConditionsMet(config.getReady(), augmentedSnapshot);
    // Default settings are collected only when no experiment ids are given or when
    // matchingVariantsOnly is set; otherwise defaultSettings stays empty.
    if (experimentIDs.isEmpty() || matchingVariantsOnly) {
      DataSyncManager.buildSimplePipeline(config, defaultSettings, counters, eventsToSend, augmentedSnapshot, this.environment);
    }
    Set<String> changedFields = collectFieldNames(config, experimentIDs, augmentedSnapshot);
    DataSyncManager.buildPipeline(config, persistentSettings, updateSettings, enrolledSettings, changedExperiments, counters, eventsToSend, counterUpdate, experimentIDs, augmentedSnapshot, this.deviceId, this.userId, this.environment);
    // A test's event is sent if any of its trigger conditions holds, or if all of its required
    // conditions hold and the config's ready conditions did not fail. For example, required
    // conditions that are all true still add nothing when the ready conditions failed.
    for (TestEntry test : config.getTests()) {
      if (anyConditionMet(test.getTriggerConditions(), augmentedSnapshot)
          || (allConditionsMet(test.getRequiredConditions(), augmentedSnapshot) && !configConditionsFailed)) {
        eventsToSend.add(test.getEvent());
      }
    }
    // Persistent entries that the pipeline did not confirm into updateSettings are kept by
    // appending them to the outgoing event log.
    for (Map.Entry<Long, TrackedEvent> settingsEntry : persistentSettings.entrySet()) {
      Long identifier = settingsEntry.getKey();
      if (!updateSettings.containsKey(identifier)) {
        eventLog.add(settingsEntry.getValue());
      }
    }

    configSource.apply(counterUpdate.build());
    saveSnapshot(patch, enrolledSettings, defaultSettings, counters, changedExperiments, changedFields, eventsToSend);
    // Runs after saveSnapshot, so the checksum sent by pushUpdate covers the snapshot just saved.
    this.pushUpdate(new EventBatch(updateSettings, eventLog, -1L));
    Logger.verboseTagged(TAG, STRINGS[4] + changedFields);
    Logger.infoTagged(TAG, STRINGS[3]);
  }

  /**
   * A condition that evaluates to null counts as unmet; an empty list gives false.
   */
  private static boolean anyConditionMet(List<Condition> conditions, ConfigSnapshot snapshot) {
    for(Condition cond : conditions) {
      Boolean result = cond.evaluate(snapshot);
      if(result != null && result) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null list or an empty list counts as satisfied, while any null or false result fails the
   * whole check. For example, results of true followed by null give false.
   */
  private static boolean allConditionsMet(List<Condition> conditions, ConfigSnapshot snapshot) {
    if (conditions == null) {
      return true;
    }

    for(Condition cond : conditions) {
      Boolean result = cond.evaluate(snapshot);
      if(result == null || !result) {
        return false;
      }
    }
    return true;
  }

  /**
   * Links the name collector to an id filter and a rule evaluator, and registers all three on one
   * composite handler. It then matches the configuration against that handler and returns the
   * names the collector gathered.
   */
  private static Set<String> collectFieldNames(ExperimentConfig experiments, Set<Long> experimentIDs,
                                               ConfigSnapshot snapshot) {
    NameCollectingFilter fieldCollector = new NameCollectingFilter();
    IdFilter idFilter = new IdFilter(experimentIDs);
    NameCollectingFilter.setIdFilter(fieldCollector, idFilter);
    RuleEvaluator ruleEval = new RuleEvaluator(snapshot);
    NameCollectingFilter.setRules(fieldCollector, ruleEval);
    CompositeHandler composite = new CompositeHandler(fieldCollector);
    composite.addHandler(idFilter);
    composite.addHandler(ruleEval);
    experiments.matches(composite);
    return NameCollectingFilter.collectedNamesOf(fieldCollector);
  }

  // Wires the collectors and filters together and runs them over the configuration.
  private static void buildPipeline(ExperimentConfig config, Map<Long, TrackedEvent> pendingEvents,
                                    Map<Long, TrackedEvent> confirmedEvents, Map<String, KeyedSetting> trackedSettings,
                                    Set<Long> inProgressEvents, Map<String, Long> counters, List<EventRecord> eventLog,
                                    CounterUpdate counterUpdate, Set<Long> idFilter, ConfigSnapshot configSnapshot,
                                    String deviceId, String userId, AppContext env) {
    // Called from mergeUpdate, pendingEvents is the incoming persistent map, confirmedEvents is
    // updateSettings and trackedSettings is enrolledSettings, so results land directly in
    // mergeUpdate's locals.
    SettingsCollector settingsCollector = new SettingsCollector(pendingEvents, confirmedEvents, inProgressEvents, trackedSettings, counters, eventLog, env);
    LoggingEventFilter loggingFilter = new LoggingEventFilter();
    CounterCollector counterCollector = new CounterCollector(counterUpdate);
    // Matched items pass through the logging filter first, then the settings collector, then the
    // counter collector.
    SequenceNode handler = new SequenceNode(loggingFilter, new SequenceNode(settingsCollector, counterCollector));
    RuleEvaluator ruleEvaluator = new RuleEvaluator(configSnapshot);
    ContextFilter contextFilter = new ContextFilter();
    BooleanEvaluator stateFilter = new BooleanEvaluator();
    IdFilter experimentFilter = new IdFilter(idFilter);
    QueueFilter queueFilter = new QueueFilter();
    SessionHandler sessionHandler = new SessionHandler(deviceId, userId, handler);
    sessionHandler.addHandler(ruleEvaluator);
    sessionHandler.addHandler(experimentFilter);
    sessionHandler.addHandler(contextFilter);
    sessionHandler.addHandler(stateFilter);
    sessionHandler.addHandler(queueFilter);
    // All cross-links between the filters are set before config.matches runs, because matching
    // only starts at the last line.
    BooleanEvaluator.setFlags(stateFilter, contextFilter);
    BooleanEvaluator.setRules(stateFilter, ruleEvaluator);
    BooleanEvaluator.setOverrides(stateFilter, experimentFilter);
    ContextFilter.setSession(contextFilter, sessionHandler);
    LoggingEventFilter.setRules(loggingFilter, ruleEvaluator);
    LoggingEventFilter.setUserState(loggingFilter, experimentFilter);
    LoggingEventFilter.setFlagSource(loggingFilter, stateFilter);
    CounterCollector.setEnabledFlag(counterCollector, stateFilter);
    SettingsCollector.setExperiments(settingsCollector, queueFilter);
    SettingsCollector.setActive(settingsCollector, stateFilter);
    config.matches(sessionHandler);
  }

  /**
   * A reduced version of buildPipeline that collects only defaults through a DefaultCollector,
   * gated by a rule evaluator and a default filter.
   */
  private static void buildSimplePipeline(ExperimentConfig config, Map<String, KeyedSetting> trackedSettings,
                                          Map<String, Long> counters, List<EventRecord> eventLog, ConfigSnapshot configSnapshot, AppContext env) {
    DefaultCollector recorder = new DefaultCollector(trackedSettings, counters, eventLog, env);
    DefaultFilter defaultFilter = new DefaultFilter();
    DefaultCollector.setDefaults(recorder, defaultFilter);
    RuleEvaluator evaluator = new RuleEvaluator(configSnapshot);
    DefaultCollector.setRules(recorder, evaluator);
    config.matches(new CompositeHandler(recorder).addHandler(evaluator).addHandler(defaultFilter));
  }

  /**
   * Returns false only when the current target is an ExperimentConfig, the new sequence is not
   * higher, and both the source id and the signature match. For example, two records at sequence 4
   * with the same source and signature give false.
   */
  private static boolean isNewerState(UpdateRecord currentPatch, UpdateRecord patch) {
    if(currentPatch == null) {
      return true;
    }

    if(patch.getTarget().getSequence() > currentPatch.getTarget().getSequence()) {
      return true;
    }

    // Any current target that is not an ExperimentConfig always counts as older.
    if(currentPatch.getTarget() instanceof ExperimentConfig) {
      if (!patch.getSourceId().equals(currentPatch.getSourceId())) {
        return true;
      }
      if (!patch.getSignature().equals(currentPatch.getSignature())) {
        return true;
      }
    } else {
      return true;
    }

    return false;
  }

  public synchronized void addListener(ChangeListener listener) {
    this.changeListeners.add(listener);
  }

  /**
   * Posts an EventsChangedTask to the PRIMARY lane and then sends a notice carrying only the
   * checksum.
   */
  private synchronized void pushUpdate(EventBatch events) {
    this.environment.getPlatform().execute(ExecutorLane.PRIMARY, new EventsChangedTask(this, events));

    rpcClient.send(STRINGS[17], this.checksum());
  }

  private synchronized void scheduleRefresh() {
    this.environment.getPlatform().execute(ExecutorLane.PRIMARY, new RefreshTask(this));
  }

  /**
   * oldSnapshot is null for the first change; the task receives both snapshots and the reason.
   */
  private synchronized void dispatchSnapshotChange(Snapshot oldSnapshot, Snapshot newSnapshot, ChangeType reason) {
    environment.getPlatform().execute(ExecutorLane.PRIMARY, new SnapshotChangedTask(this, oldSnapshot, newSnapshot, reason));
  }

  /**
   * Compares references, so it is true after the constructor finds a pending record or after
   * submitEvent, and false again after revertToBase.
   */
  final synchronized boolean hasPendingState() {
    return this.currentState != this.baseState;
  }

  public synchronized UpdateRecord getCurrentUpdate() {
    return this.currentState.getRecord();
  }

  /**
   * Returns Collections.emptySet when there is no snapshot, so callers never receive null.
   */
  public synchronized Set<Long> getSnapshotIds() {
    if(this.snapshot != null) {
      return this.snapshot.getExperimentIds();
    } else {
      return Collections.emptySet();
    }
  }

  public synchronized Snapshot getSnapshot() {
    return this.snapshot;
  }

  /**
   * Evaluator's load, persist and publish hooks do nothing in this class.
   */
  @Override
  public void load() {}

  @Override
  public void persist() {}

  @Override
  public void publish() {}

  // Accessors used by the task classes.
  static void applyPending(DataSyncManager manager, Target pendingVariant, EventBatch events, UpdateRecord patch, Set experimentIDs,
                         boolean matchingVariantsOnly, ConfigSnapshot snapshot) {
    // Forwards to the private applyPendingUpdate, which takes the instance lock itself.
    manager.applyPendingUpdate(pendingVariant, events, patch, experimentIDs, matchingVariantsOnly, snapshot);
  }

  /**
   * Exposes the private newLocalTask factory with a raw ProviderList.
   */
  static ApptimizeTask localTask(Target variant, ProviderList providers, ApptimizeTask task) {
    return newLocalTask(variant, providers, task);
  }

  static void merge(DataSyncManager manager, ExperimentConfig config, EventBatch events, UpdateRecord patch, Set experimentIDs,
                         boolean matchingVariantsOnly, ConfigSnapshot snapshot) {
    // Forwards to the private synchronized mergeUpdate.
    manager.mergeUpdate(config, events, patch, experimentIDs, matchingVariantsOnly, snapshot);
  }
}
