/*
 * Walks a config tree and gathers the settings that apply by default. For each variable or action
 * it checks two things: that the current DefaultFilter top is true and that the current
 * RuleEvaluator is enabled. If both hold, it parses the node into a KeyedSetting and stores it
 * under its key. Both helpers are installed through the static setters and must be set before the
 * first visit.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/** Collects the default settings of a config: its variables, and the actions of experiments without groups, where their rules hold. */
class DefaultCollector extends ConfigVisitor {
    private final Map<String, KeyedSetting> settings;
    private final AppContext context;
    private DefaultFilter defaults;
    private RuleEvaluator rules;

    DefaultCollector(Map<String, KeyedSetting> settings, Map<String, Long> participants, List<EventRecord> events, AppContext context) {
        this.settings = settings;
        this.context = context;
    }

    @Override
    public boolean visit(VariableEntry variable) {
        collect(variable);
        return true;
    }

    @Override
    public boolean visit(ActionRule action) {
        collect(action);
        return true;
    }

    private void collect(ConfigEntry node) {
        // Both the enclosing experiment context and the rules must allow the node; otherwise it is
        // skipped without parsing.
        if (defaults.peek() && rules.isEnabled()) {
            KeyedSetting setting = SettingParser.parseNode(node, context);
            if (setting != null) {
                // A later node with the same key replaces an earlier one.
                settings.put(setting.getKey(), setting);
            }
        }
    }

    /**
     * The setter returns its argument, so a caller can install the filter and keep the reference
     * in one expression.
     */
    static DefaultFilter setDefaults(DefaultCollector collector, DefaultFilter defaults) {
        collector.defaults = defaults;
        return defaults;
    }

    static RuleEvaluator setRules(DefaultCollector collector, RuleEvaluator rules) {
        collector.rules = rules;
        return rules;
    }
}
