package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The SDK's public facade: holds the running session and its gate, and the listener types the app implements. */
public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    /** The process-wide SDK context (error reporter, agent, platform, clock). */
    static final AppContext environment = new DataContextFactory().fetch();
    static final InitStats initStats = new InitStats();
    /** The running session; null until setup has built it. */
    static volatile SdkSession core;
    /** The process/device gate; null until setup has built it. */
    static volatile SessionCache callGuard;

    /** Builds the SDK's parts for the app key and sets them going (InitTask runs it). */
    static void start(Context context, String appKey, ApptimizeOptions options) {
        Context app = context.getApplicationContext();
        Properties properties = options.getProperties();
        SdkSession.validateProperties(properties);
        Long pollMs = SdkSession.getPollIntervalMs(properties);
        Long uploadMs = SdkSession.getUploadIntervalMs(properties);
        AppContext env = environment;
        env.getPlatform().attach(app);
        ThreadPoolExecutor dbExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        LazyDatabaseProvider primaryDb = new LazyDatabaseProvider(app, DatabaseType.PRIMARY, dbExecutor);
        LazyDatabaseProvider secondaryDb = new LazyDatabaseProvider(app, DatabaseType.SECONDARY, dbExecutor);
        SdkSession.initializeComponents(primaryDb, secondaryDb, app, env);
        String deviceId = ProcessNames.loadStoredKey(app, env);
        String userId = PreferenceStore.getInstance().getString(app, StoreFileListener.KEY, null);
        env.setIdentity(new UserIdentity(userId, deviceId));
        SessionCache gate = new SessionCache(app, env, true, env.getAgentManager().isMainProcess());
        ApiClient api = new ApiClient(new EndpointConfig(options.getServerUrl()), new Random(), new AppInfo(ContextConfig.LIBRARY_VERSION), appKey, env, new ConnectivityMonitor(app));
        ActivityTaskQueue uiQueue = new ActivityTaskQueue();
        ImageLoader images = new ImageLoader(app, uiQueue, ExecutorLane.executor, new DownloadPool(4, 15000), env);
        CustomEventStore customEvents = new CustomEventStore();
        ConfigSource configSource = new ConfigSource(SdkSettings.DEFAULTS);
        ExperimentManager manager = new ExperimentManager(new UpdateState(primaryDb, env, false), new SessionEventLog(customEvents, userId, configSource), customEvents,
                new MetricsTracker(primaryDb, env), new PropertyStore(), new VariantManager(primaryDb, env),
                new UserTagManager(primaryDb, env, api, uiQueue, ExecutorLane.executor), new InstantUpdateStore(primaryDb, env),
                null, null, null, null, new StartupValues(properties), appKey, deviceId, userId, DeviceInfo.collect(app), new HashMap<String, Object>(),
                primaryDb, secondaryDb, images, new EventUploader(api, uploadMs != null ? uploadMs : SdkSettings.DEFAULTS.getUploadInterval()),
                app, env, configSource, false, false, true, false);
        env.getErrorReporter().setListener(manager);
        gate.reportTo(env);
        String dashboard = options.getDashboardAddress();
        CommandChannel channel = new CommandChannel(appKey, deviceId, SdkSession.getServerRegion(properties), dashboard,
                new ConnectionConfig(15000, SdkSettings.DEFAULTS.getRetryDelay()), manager, new SessionStore(gate), env, dashboard == null);
        ActivityTracker tracker = ActivityTracker.from(app);
        if (tracker != null) {
            AppStateMonitor appState = new AppStateMonitor(tracker);
            manager.attachCallback(appState);
            channel.bindCallbacks(appState);
        }
        ApptimizeRuntime.start(env, app.getApplicationInfo().targetSdkVersion);
        new ViewManager(app.getClassLoader(), tracker, channel, env, manager, uiQueue, images, false);
        PeriodicTask poll = new PeriodicTask(Executors.newSingleThreadScheduledExecutor(), new NetworkTask(api, appKey, manager, env), null, env.clock());
        poll.setInterval(pollMs != null ? pollMs : SdkSettings.DEFAULTS.getCacheDuration());
        poll.resumeDeferred();
        callGuard = gate;
        core = new SdkSession(manager, channel, env, app, appKey, primaryDb, secondaryDb, options, properties, gate.isAllowed());
    }

    /** Starts the SDK for the app's key. */
    public static void setup(Context context, String appKey) {
        new InitTask(new InitParams(context, appKey, new ApptimizeOptions())).run();
    }

    /**
     * Starts the SDK for the app's key with the app's options: the server's addresses and the start-up properties,
     * which are checked first (ConfigurationException for a bad one).
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options) throws ConfigurationException {
        new InitTask(new InitParams(context, appKey, options)).run();
    }

    private static final ApptimizeOptions DEFAULT_OPTIONS = new ApptimizeOptions();

    /** The string variable's value: the server's setting of that name, else the default. */
    public static String getStringVariable(String name, String defaultValue) {
        return new StringVariableFetch(defaultValue, name, DEFAULT_OPTIONS).fetch();
    }

    /** The integer variable's value: the server's setting of that name, else the default. */
    public static int getIntegerVariable(String name, int defaultValue) {
        return new IntegerVariableFetch(defaultValue, name, DEFAULT_OPTIONS).fetch();
    }

    /** Whether the feature flag of that name is on (off without a setting). */
    public static boolean isFeatureFlagOn(String name) {
        return new BooleanVariableFetch(name, DEFAULT_OPTIONS).fetch();
    }

    /** The variable's value, or the given default when the SDK gives none. */
    @SuppressWarnings("unchecked")
    public static <T> T getVariableValue(ApptimizeVar<T> variable, T defaultValue) {
        return (T) new ObjectVariableFetch(defaultValue, variable, DEFAULT_OPTIONS).fetch();
    }

    /** Registers the variable with the SDK (the dashboard lists it) and returns it bound to its current value. */
    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> defineVariable(ApptimizeVar<T> variable) {
        return new VariableFetch(variable).fetch();
    }

    /** Runs the code-block test: the chosen variant's method, else baseline(); a RuntimeException of the test is thrown on. */
    public static void runTest(String testName, ApptimizeTest test) {
        RuntimeException error = new TestErrorFetch(test, testName, DEFAULT_OPTIONS).fetch();
        if (error != null) {
            throw error;
        }
    }

    public static void track(String eventName) {
        TaskRunner.run(logTag, new EventTask(eventName));
    }

    public static void track(String eventName, double value) {
        TaskRunner.run(logTag, new ValueEventTask(eventName, value));
    }

    public static void addValue(String name, double value) {
        SdkSession session = session("addValue");
        if (session != null) session.addValue(name, value);
    }

    public static void recordEventWithData(String name, EventType type, Map<String, Object> data) {
        SdkSession session = session("recordEventWithData");
        if (session != null) session.recordEventWithData(name, type, data);
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoMapFetch(DEFAULT_OPTIONS).fetch();
    }

    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return new InstantUpdateMapFetch(DEFAULT_OPTIONS).fetch();
    }

    public static String getUserId() {
        return new UserIdFetch().fetch();
    }

    public static String getDeviceId() {
        return new DeviceIdFetch().fetch();
    }

    public static String getAppKey() {
        return new AppKeyFetch().fetch();
    }

    /** The running session, or null (the call is skipped) before setup and while the gate is set. */
    static SdkSession session(String call) {
        SessionCache gate = callGuard;
        return gate == null || gate.log(ApptimizeOptions.LogLevel.VERBOSE, logTag, call) ? null : core;
    }

    /** A change of user unenrolls the user from every test. */
    public static void setUserId(String userId) {
        SdkSession session = session("setUserId");
        if (session != null) session.setUserId(userId);
    }

    public static void setAttributes(Map<String, Object> attributes) {
        SdkSession session = session("setAttributes");
        if (session != null) session.setAttributes(attributes);
    }

    public static void putAttribute(KeyScheme scheme, String name, Object value) {
        SdkSession session = session("putAttribute");
        if (session != null) session.putAttribute(scheme, name, value);
    }

    public static void putAttributes(KeyScheme scheme, Map<String, Object> attributes) {
        SdkSession session = session("putAttributes");
        if (session != null) session.putAttributes(scheme, attributes);
    }

    public static void clearAttribute(KeyScheme scheme) {
        SdkSession session = session("clearAttribute");
        if (session != null) session.clearAttribute(scheme);
    }

    public static Map<String, Object> getAttributes(KeyScheme scheme) {
        SdkSession session = session("getAttributes");
        return session == null ? null : session.getAttributes(scheme);
    }

    public static Object getAttribute(String name) {
        SdkSession session = session("getAttribute");
        return session == null ? null : session.getAttribute(name);
    }

    public static Object readAttribute(KeyScheme scheme, String name) {
        SdkSession session = session("readAttribute");
        return session == null ? null : session.readAttribute(scheme, name);
    }

    public static Map<Long, Map<String, Object>> getTimedEvents() {
        SdkSession session = session("getTimedEvents");
        return session == null ? null : session.getTimedEvents();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        SdkSession session = session("setOnExperimentRunListener");
        if (session != null) session.addExperimentRunListener(listener);
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        SdkSession session = session("setOnTestRunListener");
        if (session != null) session.addTestRunListener(listener);
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        SdkSession session = session("setOnTestEnrollmentChangedListener");
        if (session != null) session.addEnrollmentListener(listener);
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        SdkSession session = session("addOnExperimentsProcessedListener");
        if (session != null) session.addExperimentsProcessedListener(listener);
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        SdkSession session = session("removeOnExperimentsProcessedListener");
        if (session != null) session.removeExperimentsProcessedListener(listener);
    }

    /** The value of a dynamic variable: the server's setting when one matches, else the variable's default. */
    static <T> T resolveVariable(ApptimizeVar<T> variable, ApptimizeOptions options) {
        SdkSession session = core;
        if (session == null) {
            return VarAccessor.getDefaultValue(variable);
        }
        return session.getVariableValue(variable);
    }

    /** Logs a message that the app's developer must see whatever the log level. */
    static void logMessage(String message) {
        Logger.warningTagged(logTag, message);
    }

    /** Called when the gate turns on at run time: from now on every SDK call is skipped and logged. */
    static void onLoggingEnabled() {
        logMessage("this device is listed by the server: SDK calls are skipped and logged from now on");
    }

    /** The time the last setup took. */
    static final class InitStats {
        volatile long lastInitDurationMs = -1;

        void recordInitDuration(long ms) {
            lastInitDurationMs = ms;
            Logger.debugTagged(logTag, "setup took " + ms + " ms");
        }
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean enrolledBeforeStart);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo info, boolean enrolledBeforeStart);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo info);

        void onUnenrolledInTest(ApptimizeTestInfo info, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /** Why the user left a test. */
    public enum UnenrollmentReason {
        /** The customer's user id changed. */
        CUSTOMER_USER_ID_CHANGED,
        /** A config update dropped the enrollment. */
        VARIANT_CHANGED
    }
}
