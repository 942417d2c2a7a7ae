package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The immutable result of applying one config: its record, the chosen and default settings, participant ids, experiment ids, field names and the events to send. */
class Snapshot {
    private final UpdateRecord record;
    private final Map<String, KeyedSetting> enrolledVariants;
    private final Map<String, KeyedSetting> allVariants;
    private final Map<String, Long> participantIds;
    private final Set<Long> experimentIds;
    private final Set<String> fieldNames;
    private final List<EventRecord> events;

    Snapshot(UpdateRecord record, Map<String, KeyedSetting> enrolledVariants, Map<String, KeyedSetting> allVariants,
             Map<String, Long> participantIds, Set<Long> experimentIds, Set<String> fieldNames, List<EventRecord> events) {
        this.record = record;
        this.enrolledVariants = Collections.unmodifiableMap(new HashMap<String, KeyedSetting>(enrolledVariants));
        this.allVariants = Collections.unmodifiableMap(new HashMap<String, KeyedSetting>(allVariants));
        this.participantIds = Collections.unmodifiableMap(new HashMap<String, Long>(participantIds));
        this.experimentIds = Collections.unmodifiableSet(new HashSet<Long>(experimentIds));
        this.fieldNames = Collections.unmodifiableSet(new HashSet<String>(fieldNames));
        this.events = Collections.unmodifiableList(new ArrayList<EventRecord>(events));
    }

    UpdateRecord getRecord() {
        return record;
    }

    Map<String, KeyedSetting> getEnrolledVariants() {
        return enrolledVariants;
    }

    Map<String, KeyedSetting> getAllVariants() {
        return allVariants;
    }

    Map<String, Long> getParticipantIds() {
        return participantIds;
    }

    Set<Long> getExperimentIds() {
        return experimentIds;
    }

    Set<String> getFieldNames() {
        return fieldNames;
    }

    List<EventRecord> getEvents() {
        return events;
    }

    /** The tests of the applied config with the given ids (those the config knows). */
    List<TestRecord> getTestsFor(Set<Long> ids) {
        List<TestRecord> tests = new ArrayList<TestRecord>();
        if (record != null && record.getTarget() instanceof ExperimentConfig) {
            for (Long id : ids) {
                TestRecord test = ((ExperimentConfig) record.getTarget()).getTest(id);
                if (test != null) {
                    tests.add(test);
                }
            }
        }
        return tests;
    }

    /** The tests the user is enrolled in. */
    List<TestRecord> getActiveTests() {
        return getTestsFor(experimentIds);
    }

    /** The view changes of the variants the user is enrolled in. */
    List<Change> getEnrolledChanges() {
        List<Change> changes = new ArrayList<Change>();
        for (TestRecord test : getActiveTests()) {
            Variant variant = test.getVariantId() == null ? null : ((ExperimentConfig) record.getTarget()).getVariant(test.getVariantId());
            if (variant != null) {
                changes.addAll(variant.getChanges());
            }
        }
        return changes;
    }

    /** Tells the handler which tests the user left and which he entered from one snapshot (or none) to the next. */
    static void diff(Snapshot from, Snapshot to, SnapshotDiffHandler handler) {
        Set<Long> before = from == null ? Collections.<Long>emptySet() : from.experimentIds;
        Set<Long> after = to == null ? Collections.<Long>emptySet() : to.experimentIds;
        if (from != null) {
            Set<Long> left = new HashSet<Long>(before);
            left.removeAll(after);
            for (TestRecord test : from.getTestsFor(left)) {
                handler.onUnenrolled(test);
            }
        }
        if (to != null) {
            Set<Long> entered = new HashSet<Long>(after);
            entered.removeAll(before);
            for (TestRecord test : to.getTestsFor(entered)) {
                handler.onEnrolled(test);
            }
        }
    }
}
