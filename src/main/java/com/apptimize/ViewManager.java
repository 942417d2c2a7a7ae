/*
 * Keeps Tracker and EventDispatcher objects for activities, views and other objects in three
 * KeyedCaches, creating each one on its first lookup. The constructor builds the hook Resolver and
 * Factory, registers the widget hooks and creates the SessionRecorder. It also subscribes
 * listeners to the activity emitter, command channel, experiment manager and hook manager.
 * Lifecycle and view callbacks either enqueue or dequeue cached dispatcher records with the
 * ExperimentManager or post tasks to the ActivityTaskQueue. Most cache accessors call
 * checkAttached on the queue first, so they expect to run where that check passes.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Responsible for finding and tracking views. */
public class ViewManager {
    final static String tag;
    static final String[] STRINGS;
    /**
     * Copied into a local at the start of the constructor, describeActivity and getViews. When it
     * is nonzero, their loops stop after the first element, and the constructor toggles
     * RuntimeFlags.flipped.
     */
    public static int controlFlag;

    // Decodes the string table with a rotating XOR key.
    static {
        String[] table = new String[6];
        String[] target = table;
        int index = 0;
        String encoded = "";
        // State -1 fills slot 0, and states 0 through 3 fill slots 1 through 4. State 4 fills slot
        // 5, publishes the six-entry table and sets tag.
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
                    while (slot < limit) {
                        char ch = work[slot];
                        int key;
                        // Keys rotate with pos modulo 5, so pos 1 and pos 6 share a key.
                        switch (pos % 5) {
                            case 0:
                                key = 24;
                                break;
                            case 1:
                                key = 54;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 46;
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
                // When pos reaches limit, the finished string is interned and stored, and state
                // picks the next slot or ends decoding.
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
                            target = table;
                            index = 4;
                            encoded = "";
                            nextState = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "";
                            nextState = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            STRINGS = table;
                            tag = ViewManager.class.getSimpleName();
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

    /**
     * The resource and drawable hooks share the Resources taken from the image loader. The widget
     * hooks follow, and the image loader's own hooks are registered last.
     */
    private static void registerHooks(Resolver registry, ImageLoader imageLoader) {
        Resources resources = imageLoader.getResources();
        ResourceHooks.register(registry, resources);
        DrawableHooks.register(registry, resources, imageLoader);

        ViewHooks.register(registry);
        TextHooks.register(registry);
        ImageViewHooks.register(registry);
        ListViewHooks.registerListViewHook(registry);
        ButtonHooks.register(registry);
        LayoutHooks.register(registry);
        AdapterHooks.register(registry);
        DialogHooks.register(registry);
        MenuHooks.register(registry);
        ImageLoaderHooks.register(registry, imageLoader);
    }

    /**
     * The activity and object caches are built with true and the view cache with false. The view
     * cache is not final and can be reassigned.
     */
    final KeyedCache<Activity> activityCache = new KeyedCache<Activity>(true);
    final KeyedCache<Object> objectCache = new KeyedCache<Object>(true);
    KeyedCache<ViewRef> viewCache = new KeyedCache<ViewRef>(false);

    private final Resolver hookRegistry;
    private final DialogHookInstaller listenerManager;
    final Factory factory;
    private final Events bridge;
    final ActivityTaskQueue handler;
    final SessionRecorder sessionRecorder;
    ImageLoader imageLoader;

    final ExperimentManager experimentManager;
    /**
     * WeakHashMap keys let an entry be dropped once its ref is otherwise unreachable. Each value
     * is the shouldTrack result for the ref's activity when recordVisibility ran.
     */
    final Map<Object, Boolean> visibilityMap = new WeakHashMap<Object, Boolean>();
    final boolean filterEnabled;
    /**
     * Shared by every Tracker built here and passed to Tracker.refresh. handleConfig reads its
     * cycle id for style tasks.
     */
    ViewSnapshot viewSnapshot = ViewSnapshot.create();

    public ViewManager(ClassLoader loader, ActivityMonitor eventEmitter,
                CommandChannel channel, AppContext appContext,
                ExperimentManager experimentManager, ActivityTaskQueue handler, ImageLoader imageLoader,
                boolean filterEnabled) {
        // controlFlag is read once on entry, so a change during construction does not affect the
        // toggle at the end.
        int flag = controlFlag;
        this.handler = handler;
        this.imageLoader = imageLoader;
        this.experimentManager = experimentManager;

        listenerManager = new DialogHookInstaller(handler, appContext);
        listenerManager.addListener(new HookInstallListener(this, null));

        hookRegistry = new Resolver();
        bridge = new Events(this);
        // The Factory is built with the registry and then installed back into it with setFactory,
        // so each holds the other before any hooks are registered.
        factory = new Factory(loader, hookRegistry, handler, bridge, appContext);
        this.filterEnabled = filterEnabled;
        hookRegistry.setFactory(factory);
        registerHooks(hookRegistry, imageLoader);

        // sessionRecorder must exist before getCallbacks hands ManagerCallbacks to the channel and
        // before it becomes the image loader's listener, because those paths call it directly.
        sessionRecorder = new SessionRecorder(this, channel, appContext.getPlatform(), handler);
        // The emitter and the channel are optional, and a null value skips their wiring.
        if (eventEmitter != null) {
            eventEmitter.addListener(new EmitterListener(this, null));
        }
        if (channel != null) {
            channel.setEventHandler(getCallbacks());
        }
        imageLoader.setListener(sessionRecorder);

        // An initial, unforced refresh is scheduled only when the experiment manager already has
        // state.
        if (experimentManager.getState() != null) {
            scheduleRefresh(false);
        }

        experimentManager.addListener(new ExperimentListener(this, null));
        // Listeners that depend on hooks are added only when ApptimizeRuntime.canHook returns
        // true.
        if (ApptimizeRuntime.canHook()) {
            if (eventEmitter != null) {
                eventEmitter.addListener(new HookEmitterListener(this, null));
            }
            factory.getHookManager().addListener(new FactoryListener(this, null));
        }
        if (flag != 0) {
            RuntimeFlags.flipped = !RuntimeFlags.flipped;
        }
    }

    /**
     * Created lazily and without synchronization. After the first call, getCallbacks returns the
     * same instance.
     */
    private ManagerCallbacks callbacks = null;
    public SessionEventHandler getCallbacks() {
        if (callbacks == null) {
            callbacks = new ManagerCallbacks(this, null);
        }
        return callbacks;
    }

    /**
     * force goes through to ViewRefreshTask. forceRefresh passes true, and the constructor passes
     * false.
     */
    void scheduleRefresh(final boolean force) {
        handler.runGuarded(new ViewRefreshTask(this, force));
    }

    /**
     * Describes the activity's tracker and all view trackers as JSON.
     * @return the descriptions, or an empty array if the activity is not tracked.
     */
    public JSONArray describeActivity(Activity activity) {
        int flag = controlFlag;
        handler.checkActivity(activity);
        handler.checkAttached();
        JSONArray arr = new JSONArray();
        // getActivityTracker may create and cache a tracker as a side effect. Every cached view
        // tracker follows the activity's own entry, but a nonzero controlFlag keeps only the first
        // one.
        if (shouldTrack(activity)) {
            arr.put(getActivityTracker(activity).toJson());
            for (Tracker tracker : viewCache.values()) {
                arr.put(tracker.toJson());
                if (flag != 0) {
                    break;
                }
            }
        }
        return arr;
    }

    /**
     * On a cache miss, builds a tracker from the shared viewSnapshot and factory and caches it
     * under the activity. Later calls return that same Tracker.
     */
    final Tracker getActivityTracker(Activity activity) {
        handler.checkActivity(activity);
        handler.checkAttached();
        Tracker tracker = activityCache.getValue(activity);
        if (tracker != null) return tracker;

        tracker = Tracker.forActivity(activity, viewSnapshot, factory);
        activityCache.put(activity, tracker);
        return tracker;
    }

    /**
     * Unlike getActivityTracker, this skips checkActivity. The cache key is the ViewRef, not the
     * View.
     */
    Tracker getViewTracker(Activity activity, ViewRef ref, View view) {
        handler.checkAttached();
        Tracker tracker = viewCache.getValue(ref);
        if (tracker != null) return tracker;

        tracker = Tracker.forView(ref, activity, view, viewSnapshot, factory);
        viewCache.put(ref, tracker);
        return tracker;
    }

    /**
     * position is used only when the tracker is first built. A later call with a different
     * position gets the cached tracker unchanged.
     */
    Tracker getObjectTracker(final Object ref, View view, Integer position) {
        handler.checkAttached();
        Tracker tracker = objectCache.getValue(ref);
        if (tracker != null) return tracker;

        tracker = Tracker.forObject(ref, view, position, viewSnapshot, factory);
        objectCache.put(ref, tracker);
        return tracker;
    }

    /**
     * Returns the cached dispatchers for the activity, creating them on first use.
     *
     * @param activity the Activity to create or get from the cache
     */
    List<EventDispatcher> getActivityBindings(Activity activity) {
        handler.checkActivity(activity);
        handler.checkAttached();
        List<EventDispatcher> dispatchers = activityCache.getList(activity);
        if (dispatchers != null) return dispatchers;

        // The dispatcher list is cached apart from the tracker but under the same activity key.
        EventDispatcher dispatcher = EventDispatchers.create(STRINGS[1], activity.getClass(), null);
        dispatchers = new ActivityDispatchers(this, dispatcher);
        activityCache.putList(activity, dispatchers);
        return dispatchers;
    }

    List<EventDispatcher> getViewBindings(Activity activity, ViewRef ref) {
        handler.checkAttached();
        List<EventDispatcher> dispatchers = viewCache.getList(ref);
        if (dispatchers != null) return dispatchers;

        // ref.get() is dereferenced for its class, so the ref must still resolve to an object. The
        // activity's class is the second type argument.
        EventDispatcher dispatcher = EventDispatchers.create(STRINGS[0], ref.get().getClass(), activity.getClass());
        dispatchers = new ViewDispatchers(this, dispatcher);
        viewCache.putList(ref, dispatchers);
        return dispatchers;
    }

    List<EventDispatcher> getObjectBindings(Object ref, Integer position) {
        handler.checkAttached();
        List<EventDispatcher> dispatchers = objectCache.getList(ref);
        if (dispatchers != null) return dispatchers;

        // As with getObjectTracker, position matters only on the first call for a given ref.
        EventDispatcher dispatcher = EventDispatchers.createForPosition(STRINGS[2], ref.getClass(), null, position);
        dispatchers = new ObjectDispatchers(this, dispatcher);
        objectCache.putList(ref, dispatchers);
        return dispatchers;
    }

    public List<Object> getViews() {
        int flag = controlFlag;
        List<Object> views = new ArrayList<Object>();
        // Each cached ViewRef adds the object returned by its get(), in the order the cache yields
        // keys. A nonzero controlFlag stops after the first.
        for (ViewRef ref : viewCache.keys()) {
            Object view = ref.get();
            views.add(view);
            if (flag != 0) {
                break;
            }
        }
        return views;
    }

    /**
     * Activity trackers come first, then view trackers, then object trackers.
     */
    final List<Tracker> getAllTrackers() {
        List<Tracker> result = new ArrayList<Tracker>();
        result.addAll(activityCache.values());
        result.addAll(viewCache.values());
        result.addAll(objectCache.values());
        return result;
    }

    final void forceRefresh() {
        // checkUiThread ties this call to the UI thread. Unlike the constructor's refresh, this
        // one is forced.
        handler.checkUiThread();
        scheduleRefresh(true);
    }

    final void syncLater() {
        // ManagerCallbacks calls this on refresh and reset. The SyncTask is queued, not run
        // inline.
        handler.scheduleTask(new SyncTask(this));
    }

    /**
     * With filtering off, every activity is tracked and ProcessNames is not consulted. With
     * filtering on, only activities that ProcessNames reports as explicitly enabled are tracked.
     */
    final boolean shouldTrack(Activity activity) {
        return !filterEnabled || ProcessNames.isExplicitlyEnabled(activity);
    }

    void handleConfig(Activity activity, JSONObject config) {
        handler.checkActivity(activity);
        handler.checkAttached();

        // optString does not throw when the key is missing, unlike the getJSONArray call below.
        sessionRecorder.setSessionValue(config.optString(STRINGS[5]));

        try {
            List experiments = JsonListParser.parse(
                    config.getJSONArray(STRINGS[4]));
            // The cycle id is read before the load is requested, so StyleApplyTask carries the
            // cycle that was current at request time. If the experiments array is missing or
            // malformed, the exception is logged at info level and no load starts, but flush still
            // runs.
            Integer cycleId = viewSnapshot.getCycleId();
            imageLoader.load(experiments, new StyleApplyTask(this, cycleId, experiments));
        } catch (JSONException e) {
            Logger.infoTaggedWithThrowable(tag, STRINGS[3], e);
        }

        sessionRecorder.flush();
    }

    void applyJson(JSONObject msg) {
        sessionRecorder.apply(msg);
    }

    void attachListeners(final Tracker tracker, View view) {
        handler.checkAttached();

        // Each call registers new layout and scroll listener instances on the view's tree
        // observer. A null tracker skips the refresh, but the session is still flushed.
        ViewTreeObserver obs = view.getViewTreeObserver();
        if (obs != null) {
            obs.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
            obs.addOnScrollChangedListener(new ScrollChangedListener(this));
        }
        if (tracker != null) {
            tracker.refresh(viewSnapshot);
        }

        sessionRecorder.flush();
    }

    final void flushSession() {
        sessionRecorder.flush();
    }

    final void onActivityCreated(final Activity activity) {
        // The activity is attached to the queue before ActivityCreatedTask is posted.
        handler.attachActivity(activity);
        handler.runWithActivity(new ActivityCreatedTask(this));
    }

    final void onActivityPaused(final Activity activity) {
        // Dequeues records only if the activity already has cached dispatchers, and it never
        // creates them.
        List<EventDispatcher> dispatchers = activityCache.getList(activity);
        if (dispatchers != null) {
            experimentManager.dequeueRecords(dispatchers);
        }
    }

    final void onActivityStopped(Activity activity) {
        // This detach is the counterpart of the attach in onActivityCreated.
        handler.detachActivity(activity);
    }

    private void recordVisibility(Object ref, Activity activity) {
        visibilityMap.put(ref, shouldTrack(activity));
    }

    /**
     * onObjectShown and onObjectHidden are symmetric: one enqueues the object's cached dispatcher
     * records and the other dequeues them. Neither creates dispatchers.
     */
    private void onObjectShown(Object ref) {
        List<EventDispatcher> dispatchers = objectCache.getList(ref);
        if (dispatchers != null) {
            experimentManager.enqueueRecords(dispatchers);
        }
    }

    final void trackObject(Object ref, View view, Integer position) {
        // The work is deferred to a TrackObjectTask on the task queue.
        handler.scheduleTask(new TrackObjectTask(this, ref, view, position));
    }

    private void onObjectHidden(Object ref) {
        List<EventDispatcher> dispatchers = objectCache.getList(ref);
        if (dispatchers != null) {
            experimentManager.dequeueRecords(dispatchers);
        }
    }

    void onViewChanged(ViewRef ref, View view) {
        handler.runWithActivity(new ViewChangedTask(this, ref, view));
    }

    void onViewRemoved(ViewRef ref) {
        // The dequeue happens here, synchronously, and ViewRemovedTask is posted afterwards. A ref
        // with no cached dispatchers skips the dequeue.
        List<EventDispatcher> dispatchers = viewCache.getList(ref);
        if (dispatchers != null) {
            experimentManager.dequeueRecords(dispatchers);
        }
        handler.runWithActivity(new ViewRemovedTask(this, ref));
    }

}
