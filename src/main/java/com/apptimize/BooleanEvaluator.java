package com.apptimize;

/**
 * Evaluates an item list to a boolean by combining the stacked value with
 * the rule, flag and override results.
 */
class BooleanEvaluator
    extends TypedStack<ItemListProvider, Boolean> {


    private RuleEvaluator rules;
    private FlagSet flags;
    private OverrideSet overrides;

    public BooleanEvaluator() {
        super(ItemListProvider.class, true);
    }

    @Override
    protected Boolean evaluate(ItemListProvider fixedItems) {
        //an override on a fixed item list decides the result directly
        if (overrides.hasOverride() && fixedItems instanceof FixedItemList){
            return overrides.getOverride();
        }
        boolean basicResult = peek();
        if (!rules.isHighlighted()) {
            basicResult = false;
        }
        //a RemoteConfig also needs the flag set to be enabled
        if ((fixedItems instanceof RemoteConfig) && !flags.isEnabled()) {
            basicResult = false;
        }
        if (rules.isTracked()) {
            basicResult = true;
        }
        //Check for enabled override
        if (overrides.isForceEnabled()) {
            basicResult = true;
        }
        return basicResult;
    }

    // Static setters of the walk state that DataSyncManager wires in.
    static FlagSet setFlags(BooleanEvaluator evaluator, FlagSet flags) {
        evaluator.flags = flags;
        return flags;
    }

    static RuleEvaluator setRules(BooleanEvaluator evaluator, RuleEvaluator rules) {
        evaluator.rules = rules;
        return rules;
    }

    static OverrideSet setOverrides(BooleanEvaluator evaluator, OverrideSet overrides) {
        evaluator.overrides = overrides;
        return overrides;
    }
}
