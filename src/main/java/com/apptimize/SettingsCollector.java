/*
 * Gathers one user's settings and participation into maps that the caller passes in, so the
 * results are read from those maps after the visit. setExperiments and setActive must be called
 * before any visit, because both visit methods call peek on those fields. visitVariant records the
 * ids of variants while the evaluator reads true. visit(ActionRule) parses each action into a
 * setting stored under its key.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what a config gives this user: the settings of the actions of the experiments active for the user, and
 * for each active variant its test id (participation), keeping the metrics entry that the test already has.
 */
class SettingsCollector extends ConfigVisitor {
    private final Map<Long, TrackedEvent> pendingEvents;
    private final Map<Long, TrackedEvent> confirmedEvents;
    private final Set<Long> inProgress;
    private final Map<String, KeyedSetting> settings;
    private final Map<String, Long> participants;
    private final AppContext context;
    private QueueFilter experiments;
    private BooleanEvaluator active;

    SettingsCollector(Map<Long, TrackedEvent> pendingEvents, Map<Long, TrackedEvent> confirmedEvents, Set<Long> inProgress,
                      Map<String, KeyedSetting> settings, Map<String, Long> participants, List<EventRecord> events, AppContext context) {
        this.pendingEvents = pendingEvents;
        this.confirmedEvents = confirmedEvents;
        this.inProgress = inProgress;
        this.settings = settings;
        this.participants = participants;
        this.context = context;
    }

    @Override
    public boolean visitVariant(Variant variant) {
        Long id = variant.getId();
        // Applies only when the evaluator's current value is true and the variant has an id. The
        // id is marked in progress and mapped from the variant name, where a later variant with
        // the same name replaces it. Any pending event for the id is copied into confirmedEvents.
        if (active.peek() && id != null) {
            inProgress.add(id);
            participants.put(variant.getName(), id);
            TrackedEvent entry = pendingEvents.get(id);
            if (entry != null) {
                confirmedEvents.put(id, entry);
            }
        }
        return true;
    }

    @Override
    public boolean visit(ActionRule action) {
        // A setting is kept only while the evaluator is true and an experiment is current. An
        // action that fails to parse yields null and is skipped. A later setting with the same key
        // replaces the earlier one.
        if (active.peek() && experiments.peek() != null) {
            KeyedSetting setting = SettingParser.parseNode(action, context);
            if (setting != null) {
                settings.put(setting.getKey(), setting);
            }
        }
        return true;
    }

    /**
     * Static setters for the visit state; each returns the value it was given.
     */
    static QueueFilter setExperiments(SettingsCollector collector, QueueFilter experiments) {
        collector.experiments = experiments;
        return experiments;
    }

    static BooleanEvaluator setActive(SettingsCollector collector, BooleanEvaluator active) {
        collector.active = active;
        return active;
    }
}
