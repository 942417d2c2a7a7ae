/*
 * Records events and errors keyed by ErrorCode and forwards them to an ExperimentManager as custom
 * properties. Only the first event for each code is kept. Events recorded before setListener are
 * held in pendingRecords and replayed when the first listener is set; later events go straight to
 * the listener. Nothing is forwarded while Logger.logFlags is non-zero.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class EventRecorder {
    private ExperimentManager listener;
    private Map<ErrorCode, Map<String, Object>> pendingRecords = new HashMap<>();

    public void setListener(ExperimentManager listener) {
        int flags = Logger.logFlags;
        Map<ErrorCode, Map<String, Object>> recorded;
        synchronized (this) {
            // Only the first listener is accepted; later calls return without changing it.
            if (this.listener != null) {
                return;
            }
            this.listener = listener;
            if (flags != 0) {
                return;
            }
            // The records are copied under the lock, so the listener is called outside it while
            // recordEvent may keep adding to the original map.
            recorded = new HashMap<>(pendingRecords);
        }
        // Hand the events recorded so far to the new listener
        for (Map.Entry<ErrorCode, Map<String, Object>> entry : recorded.entrySet()) {
            listener.trackCustomProperties(entry.getKey().getName(), entry.getValue());
            if (flags != 0) {
                break;
            }
        }
    }

    public void recordEvent(ErrorCode code) {
        recordEvent(code, new HashMap<String, Object>());
    }

    public void recordError(ErrorCode code, final Exception exception) {
        recordEvent(code, new ExceptionProperties(this, exception));
    }

    public void recordEvent(ErrorCode code, Map<String, Object> properties) {
        // The properties are copied, so later changes by the caller do not alter the stored event.
        HashMap<String, Object> event = new HashMap<>(properties);
        ExperimentManager listener;
        synchronized(this) {
            // A code that is already recorded is ignored, so each code is stored and forwarded at
            // most once; for example, of two LOGGED_ERROR calls only the first is kept.
            if (pendingRecords.containsKey(code)) {
                return;
            } else {
                pendingRecords.put(code, event);
            }
            if (Logger.logFlags != 0) {
                return;
            }
            listener = this.listener;
        }
        // With no listener yet, the stored event waits for setListener to replay it.
        if (listener == null) {
            return;
        }
        listener.trackCustomProperties(code.getName(), event);
    }

    public void logError(String tag, String msg, String stackTrace) {
        log(tag, true, msg, stackTrace);
    }

    public void logDebug(String tag, String msg, String stackTrace) {
        log(tag, false, msg, stackTrace);
    }

    public void log(String tag, boolean isError, String msg, String stackTrace) {
        if (isError) {
            Logger.warningTagged(tag, stringTable[1] + msg);
        }
        if (DebugFlags.logStackTraces) {
            Logger.warningTagged(tag, stringTable[0] + stackTrace);
        }
        // A non-empty stack trace is encrypted with DataCodec's public key before it is recorded;
        // an empty trace stays empty.
        String encryptedTrace = "".equals(stackTrace) ? "" :
                DataCodec.encryptWithPublicKey(stackTrace);
        recordEvent(ErrorCode.LOGGED_ERROR, new LogEventProperties(this, msg, encryptedTrace));
    }

    public String serialize(AppContext ctx) {
        new NamedContext(this, null).set(null, "");
        return TypeSerializer.serialize(ctx, NamedContext.class);
    }

    public static String getContextName() {
        return TypeSerializer.typeName(NamedContext.class);
    }

    /**
     * Returns the name of a NamedContext, or null for any other object, including null.
     */
    public String extractName(Object object) {
        if (object instanceof NamedContext) {
            return ((NamedContext) object).name;
        }
        return null;
    }

    public Object createContext() {
        return new NamedContext(this, null);
    }

    private static final String[] stringTable = new String[]{decode(""), decode("")};

    /**
     * Uses the same five-mask XOR, cycling by index modulo 5, with this class's own masks; results
     * are interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
