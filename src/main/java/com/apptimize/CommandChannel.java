/*
 * Runs a two-way JSON command channel over a MessageTransport: handleCommand dispatches each
 * incoming command by its type string to the experiment manager, the session store or a
 * SessionEventHandler, and the send methods build the outgoing messages. The closed, disabled and
 * suspended flags govern the connection, and connectIfOpen opens the transport only when all three
 * are false. The constructor starts suspended, so connect has no effect until setSuspended(false)
 * is called. Messages given to enqueueOrSend wait in a bounded queue until the ready command
 * arrives, and sendPending then sends them. The constructor also creates the TransportCallback and
 * DelegatingListener that call back into this object.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandChannel {
    /**
     * Set to the class's simple name in the static block after the string table, and passed as the
     * tag on every log call.
     */
    private static final String TAG;

    // Message keys and texts, stored XOR-encoded and decoded once at class load.
    private static final String[] strings;

    /**
     * Stored from the constructor argument, but handleCommand uses its own AppContext parameter
     * instead.
     */
    AppContext context;

    final String appKey;
    final String deviceId;
    final String environment;
    SessionEventHandler eventHandler;
    /**
     * Carries all traffic. The constructor creates it with a TransportCallback bound to this
     * instance.
     */
    final MessageTransport transport;
    private final ExperimentManager experimentManager;
    private final SessionStore sessionStore;
    /**
     * Created with a capacity argument of 10. It holds messages from enqueueOrSend until the ready
     * command arrives.
     */
    private final BoundedQueue<JSONObject> pendingQueue;

    /**
     * Guarded by this object's monitor. Within this file it is only ever set to true, in the ready
     * branch of handleCommand.
     */
    private boolean ready;
    /**
     * Starts true, so the first connect attempts return without connecting until something clears
     * it.
     */
    private boolean suspended;
    private boolean disabled;
    /**
     * Once set by shutdown it is never cleared here, which stops every later connect path.
     */
    private boolean closed;

    // Control flag; any non-zero value changes branch and loop behaviour.
    public static int controlFlag;

    static {
        // Each entry goes through decode, and the interned results replace this array. All later
        // lookups index strings by position, and indices 0 through 68 are used.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = CommandChannel.class.getSimpleName();
    }

    /**
     * XORs each character with a key that cycles through five values by position. For example,
     * index 7 gives 7 % 5 = 2, so that character uses key 17. Applying the same XOR again restores
     * the input, and an empty input returns an empty string.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one instance, though handleCommand still compares
        // them with equals.
        return new String(chars).intern();
    }

    /**
     * Sets ready to false, suspended to true and closed to false, takes disabled from the
     * argument, and registers a DelegatingListener so the experiment manager can reach this
     * channel.
     */
    public CommandChannel(String appKey, String deviceId, String environment, String endpoint, ConnectionConfig connectionConfig, ExperimentManager experimentManager, SessionStore store, AppContext appContext, boolean disabled) {
        int flag = CommandChannel.controlFlag;
        ready = false;
        pendingQueue = new BoundedQueue<JSONObject>(10);
        suspended = true;
        closed = false;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.environment = environment;
        transport = new MessageTransport(endpoint, connectionConfig, new TransportCallback(this), appContext);
        this.experimentManager = experimentManager;
        sessionStore = store;
        context = appContext;
        this.disabled = disabled;
        experimentManager.addRuntimeListener(new DelegatingListener(this));
        // With controlFlag non-zero, each construction flips the global ApptimizeTask.enabled
        // once, so two such constructions restore its starting value.
        if (flag != 0) {
            ApptimizeTask.enabled = (!ApptimizeTask.enabled);
        }
    }

    synchronized void setReady(boolean ready) {

        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    /**
     * Registers an ActivityLifecycleAdapter bound to this channel with the given listener.
     */
    public void bindCallbacks(ConfigListener configListener) {
        configListener.addListener(new ActivityLifecycleAdapter(this));
    }

    public void setEventHandler(SessionEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Unlike setDisabled, this method has no early return when the value is unchanged, so each
     * false call retries the connection. A false call still connects only if the channel is
     * neither closed nor disabled.
     */
    synchronized void setSuspended(boolean suspended) {

        this.suspended = suspended;
        if (suspended) {
            this.disconnect();
        } else {
            this.connectIfOpen();
        }
    }

    /**
     * The early return means repeated calls with the same value neither reconnect nor disconnect
     * again.
     */
    public synchronized void setDisabled(boolean disabled) {

        if (this.disabled == disabled) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            this.disconnect();
        } else {
            this.connectIfOpen();
        }
    }

    /**
     * Final, because closed is never reset, so connect, setSuspended and setDisabled can no longer
     * reopen the transport.
     */
    public synchronized void shutdown() {

        this.closed = true;
        this.disconnect();
    }

    public synchronized void connect() {

        this.connectIfOpen();
    }

    /**
     * Not synchronized itself, but every caller in this file holds the monitor.
     */
    private void disconnect() {

        transport.disconnect();
    }

    /**
     * Reentrant locking lets the synchronized callers invoke this method while they already hold
     * the monitor.
     */
    private synchronized void connectIfOpen() {

        if (closed || this.disabled || suspended) {
            return;
        }
        this.transport.connect();
    }

    /**
     * Reads the type under one key and compares it against the known type strings in order. An
     * unmatched type is logged and resets the transport. Branches that need eventHandler log a
     * warning and drop the command when none is set.
     */
    public void handleCommand(JSONObject jsonObject, final AppContext appContext) {

        String tag;
        if ((tag = jsonObject.optString(CommandChannel.strings[27])) == null) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[31]);
            this.transport.reset();
        } else if (tag.equals(CommandChannel.strings[59])) {
            // Refreshes the manager's state before telling the handler, so onReset sees the
            // refreshed state.
            this.refreshConfig();
            if (this.eventHandler != null) {
                this.eventHandler.onReset();
            }
        } else if (tag.equals(CommandChannel.strings[52])) {
            this.logMessage(jsonObject);
        } else if (tag.equals(CommandChannel.strings[36])) {
            // rejectCommand always throws UnsupportedOperationException, which propagates out of
            // handleCommand to its caller.
            this.rejectCommand(jsonObject);
        } else if (tag.equals(CommandChannel.strings[47])) {
            refreshConfig();
        } else if (tag.equals(CommandChannel.strings[44])) {
            // Acknowledged without any action.
        } else if (tag.equals(CommandChannel.strings[29])) {
            this.sessionStore.clear();
        } else if (tag.equals(CommandChannel.strings[54])) {
            if (this.eventHandler == null) {
                Logger.warningScoped(CommandChannel.TAG, CommandChannel.strings[55]);
            } else {
                this.eventHandler.onSessionStart(jsonObject);
            }
        } else if (tag.equals(CommandChannel.strings[43])) {
            if (this.eventHandler == null) {
                Logger.warningScoped(CommandChannel.TAG, CommandChannel.strings[34]);
            } else {
                this.eventHandler.onSessionPause(jsonObject);
            }
        } else if (tag.equals(CommandChannel.strings[46])) {
            if (this.eventHandler == null) {
                Logger.warningScoped(CommandChannel.TAG, CommandChannel.strings[51]);
            } else {
                this.eventHandler.onRefresh(jsonObject);
            }
        } else if (tag.equals(CommandChannel.strings[49])) {
            if (this.eventHandler == null) {
                Logger.warningScoped(CommandChannel.TAG, CommandChannel.strings[35]);
            } else {
                this.eventHandler.onSync(jsonObject);
            }
        } else if (tag.equals(CommandChannel.strings[53])) {
            if (this.eventHandler == null) {
                Logger.warningScoped(CommandChannel.TAG, CommandChannel.strings[38]);
            } else {
                // The handler receives the event first and onReset second.
                this.eventHandler.onEventTracked(jsonObject);
                this.eventHandler.onReset();
            }
        } else if (tag.equals(CommandChannel.strings[32])) {
            // ready is set before the queue is flushed, so enqueueOrSend calls after this point
            // send directly instead of queueing.
            this.setReady(true);
            ConnectionEvents.onReady();
            this.sendPending();
        } else if (tag.equals(CommandChannel.strings[33])) {
            if (this.eventHandler == null) {
                Logger.warningScoped(CommandChannel.TAG, CommandChannel.strings[26]);
            } else {
                this.eventHandler.onMessage(jsonObject);
            }
        } else if (tag.equals(CommandChannel.strings[39])) {
            try {
                // Parses a nested object into an ExperimentConfig, submits it, and replies with
                // its variants plus a snapshot of the manager's current state, built with
                // SdkSettings.DEFAULTS and -1. On a missing key or a JSON error it logs the
                // failure and sends nothing.
                final ExperimentConfig experimentConfig = ExperimentConfig.fromJson(jsonObject.getJSONObject(CommandChannel.strings[50]), appContext);
                this.experimentManager.submitEvent(experimentConfig);
                this.sendVariables(experimentConfig.getVariants(), new ConfigSnapshot(this.experimentManager.getConfig(), this.experimentManager.getAttributes(), this.experimentManager.getDefaultAttributes(), this.experimentManager.getFeatureFlags(), this.experimentManager.getCustomEvents(), this.experimentManager.getTags(), SdkSettings.DEFAULTS, -1));
            } catch (MissingKeyException ex) {
                Logger.warningScopedWithThrowable(CommandChannel.TAG, CommandChannel.strings[37], ex);
            } catch (JSONException ex2) {
                Logger.warningScopedWithThrowable(CommandChannel.TAG, CommandChannel.strings[41], ex2);
            }
        } else if (tag.equals(CommandChannel.strings[57])) {
            this.sendVariableNames();
        } else if (tag.equals(CommandChannel.strings[45])) {
            // optInt returns 0 for a missing key, so a missing code takes the warning-and-reset
            // path. Only code 8 shuts the channel down for good.
            if (jsonObject.optInt(CommandChannel.strings[30]) == 8) {
                this.shutdown();
                String s = "";
                // The transport address goes into the error text only when it differs from this
                // fixed string.
                if (!CommandChannel.strings[58].equals(this.transport.getAddress())) {
                    s = CommandChannel.strings[28] + this.transport.getAddress();
                }
                Logger.errorTaggedScoped(CommandChannel.TAG, CommandChannel.strings[56] + s + CommandChannel.strings[48]);
            } else {
                Logger.warningTaggedScoped(CommandChannel.TAG, CommandChannel.strings[42] + jsonObject);
                this.transport.reset();
            }
        } else {
            Logger.warningTaggedScoped(CommandChannel.TAG, CommandChannel.strings[40] + jsonObject);
            this.transport.reset();
        }
    }

    public boolean isConnected() {

        return this.transport.isConnected();
    }

    /**
     * Wraps the payload in an envelope with a fixed type field and sends it at once, whatever the
     * ready state is. If building the envelope fails, the error is logged and nothing is sent.
     */
    public void sendMessage(final JSONObject jsonObject) {

        final JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put(CommandChannel.strings[11], CommandChannel.strings[13]);
            jsonObject2.put(CommandChannel.strings[10], jsonObject);
            this.transport.send(jsonObject2);
        } catch (JSONException ex) {
            Logger.errorWithThrowable(CommandChannel.TAG, CommandChannel.strings[12], ex);
        }
    }

    /**
     * Uses the synchronized isReady to decide between sending now and queueing.
     */
    public void enqueueOrSend(final JSONObject jsonObject) {
        if (this.isReady()) {
            sendMessage(jsonObject);
        } else {
            this.pendingQueue.add(jsonObject);
        }
    }

    /**
     * Sends each queued item through sendMessage in iteration order. With controlFlag non-zero, it
     * stops after the first item.
     */
    private void sendPending() {

        final boolean b = CommandChannel.controlFlag != 0;
        for (final JSONObject jsonObject : this.pendingQueue.items()) {
            this.sendMessage(jsonObject);
            if (b) {
                break;
            }
        }
    }

    /**
     * Throws nothing. If the text field is missing, getString throws JSONException, which is
     * logged as an error.
     */
    public void logMessage(final JSONObject jsonObject) {
        try {
            final String string = jsonObject.getString(CommandChannel.strings[17]);
            final String s = CommandChannel.strings[16];
            Logger.info(CommandChannel.TAG, s + string);
        } catch (JSONException ex) {
            Logger.errorWithThrowable(CommandChannel.TAG, CommandChannel.strings[15], ex);
        }
    }

    private void rejectCommand(final JSONObject jsonObject) {
        throw new UnsupportedOperationException(CommandChannel.strings[14]);
    }

    private void refreshConfig() {
        this.experimentManager.refreshState();
    }

    /**
     * Calls sendMessage directly, so events skip the ready queue. The map becomes a nested
     * JSONObject, and the event type contributes its getKey value.
     */
    public void sendEvent(final String s, final EventType eventType, final Map<String, Object> map) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommandChannel.strings[4], CommandChannel.strings[2]);
            jsonObject.put(CommandChannel.strings[1], s);
            jsonObject.put(CommandChannel.strings[3], eventType.getKey());
            jsonObject.put(CommandChannel.strings[0], new JSONObject(map));
            this.sendMessage(jsonObject);
        } catch (JSONException ex) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[5]);
        }
    }

    /**
     * Goes through enqueueOrSend, so before the ready command the action waits in pendingQueue.
     */
    public void sendAction(final String s) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommandChannel.strings[25], CommandChannel.strings[24]);
            jsonObject.put(CommandChannel.strings[22], s);
            this.enqueueOrSend(jsonObject);
        } catch (JSONException ex) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[23]);
        }
    }

    public void sendParticipation(final long participantId) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommandChannel.strings[62], CommandChannel.strings[64]);
            jsonObject.put(CommandChannel.strings[61], participantId);
            this.enqueueOrSend(jsonObject);
            // The diagnostic is recorded even when the message was only queued.
            Diagnostics.record(CommandChannel.strings[60]);
        } catch (JSONException ex) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[63]);
        }
    }

    /**
     * Includes only variants with a non-null id. For example, ids [5, null, 7] yield two entries.
     * With controlFlag non-zero, the first variant is added whatever its id, and the loop stops
     * there.
     */
    public void sendVariables(final List<Variant> list, final ConfigSnapshot configSnapshot) {
        final boolean b = CommandChannel.controlFlag != 0;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommandChannel.strings[6], CommandChannel.strings[9]);
            final JSONArray array = new JSONArray();
            for (final Variant variant : list) {
                final Long id = variant.getId();
                if (id != null || b) {
                    array.put(new VariantJson(id, variant, configSnapshot));
                }
                if (b) {
                    break;
                }
            }
            jsonObject.put(CommandChannel.strings[7], array);
            this.sendMessage(jsonObject);
        } catch (JSONException ex) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[8]);
        }
    }

    /**
     * Sends the key names of the filtered attributes straight to the transport, without the
     * sendMessage envelope and without checking ready.
     */
    public void sendVariableNames() {
        final boolean b = CommandChannel.controlFlag != 0;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommandChannel.strings[19], CommandChannel.strings[21]);
            final JSONArray array = new JSONArray();
            // The order of the names follows the iteration order of the returned map's key set.
            final Iterator<String> iterator = this.experimentManager.getAttributesFor(PropertyStore.newFilter()).keySet().iterator();
            while (iterator.hasNext()) {
                array.put(iterator.next());
                if (b) {
                    break;
                }
            }
            jsonObject.put(CommandChannel.strings[18], array);
            this.transport.send(jsonObject);
        } catch (JSONException ex) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[20]);
        }
    }

    /**
     * Each value in the registered-variables map is a list of variables, and every variable
     * contributes its name and default value. Like sendVariableNames, it sends without the
     * envelope or a ready check.
     */
    public void sendVariableValues() {
        final boolean b = CommandChannel.controlFlag != 0;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommandChannel.strings[67], CommandChannel.strings[68]);
            final JSONArray array = new JSONArray();
            final Iterator iterator = VariableConverter.registeredVariables().values().iterator();
            while (iterator.hasNext()) {
                for (final ApptimizeVar apptimizeVar : (List<ApptimizeVar>) iterator.next()) {
                    final String key = VarAccessor.getName(apptimizeVar);
                    final Object value = VarAccessor.getDefaultValue(apptimizeVar);
                    array.put(new VariableJson(apptimizeVar, key, value));
                    // With controlFlag non-zero, this break and the outer one stop after the first
                    // variable of the first list.
                    if (b) {
                        break;
                    }
                }
                if (b) {
                    break;
                }
            }
            jsonObject.put(CommandChannel.strings[65], array);
            this.transport.send(jsonObject);
        } catch (JSONException ex) {
            Logger.error(CommandChannel.TAG, CommandChannel.strings[66]);
        }
    }
}
