package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One enrolment's metric accumulator: who it is for (info), its metric values, and whether its participation was processed. */
class TrackedEvent {
    final Info info;
    final Metrics metrics;
    private boolean finished;

    TrackedEvent(String key, String name) {
        this(new Info(key, name), new Metrics(), false);
    }

    private TrackedEvent(Info info, Metrics metrics, boolean finished) {
        this.info = info;
        this.metrics = metrics;
        this.finished = finished;
    }

    /** Marks the participation of this enrolment as processed. */
    synchronized void finish() {
        finished = true;
    }

    synchronized boolean isFinished() {
        return finished;
    }

    /** The entry as a JSON array: key, name, finished, metrics. */
    JSONArray toJson() throws JSONException {
        return new JSONArray().put(info.getKey()).put(info.getName()).put(isFinished()).put(metrics.toJson());
    }

    static TrackedEvent fromJson(JSONArray json) throws JSONException {
        Metrics metrics = new Metrics();
        JSONObject values = json.getJSONObject(3);
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            metrics.set(key, values.getDouble(key));
        }
        return new TrackedEvent(new Info(json.getString(0), json.isNull(1) ? null : json.getString(1)), metrics, json.getBoolean(2));
    }

    /** The enrolment an entry is for: a unique key and the variant name. */
    static final class Info {
        private final String key;
        private final String name;

        Info(String key, String name) {
            this.key = key;
            this.name = name;
        }

        String getKey() {
            return key;
        }

        String getName() {
            return name;
        }
    }

    /** Metric values by metric name. */
    static final class Metrics {
        private final Map<String, Double> values = new HashMap<>();

        synchronized void add(String key, double value) {
            Double old = values.get(key);
            values.put(key, old == null ? value : old + value);
        }

        synchronized void set(String key, double value) {
            values.put(key, value);
        }

        synchronized JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Double> entry : values.entrySet()) {
                json.put(entry.getKey(), entry.getValue().doubleValue());
            }
            return json;
        }
    }
}
