/*
 * Turns an item list's pending and ready conditions, checked against a fixed config snapshot, into
 * visibility, highlight and tracking flags. The accessors read the top of the stack, whose enabled
 * flag also seeds each evaluation.
 */
package com.apptimize;

import java.util.List;

/**
 * Evaluates the pending and ready conditions of an item list into a
 * {@code RuleResult}.
 */
public class RuleEvaluator
    extends TypedStack<ItemListProvider, RuleResult> {

    public RuleEvaluator(ConfigSnapshot rules){
        super(ItemListProvider.class, RuleResult.defaultResult());
        this.rules = rules;
    }

    @Override
    protected RuleResult evaluate(ItemListProvider fixedItems) {
        int mode = TypedStack.mode;
        boolean pendingBool = anyTrue(fixedItems.getPending(), rules);
        boolean readyBool = allTrue(fixedItems.getReady(), rules);
        boolean enabledBool = isEnabled();
        // Any true pending condition hides the item. Failing ready conditions with none pending
        // show it. For example, no pending hit with all ready conditions passing keeps the stacked
        // enabled value.
        if (pendingBool){
            enabledBool = false;
        }
        if (!pendingBool && !readyBool){
            enabledBool = true;
        }
        RuleResult basicResult = new RuleResult(
                (enabledBool      ? Visibility.VISIBLE : Visibility.HIDDEN),
                (pendingBool      ? Highlight.HIGHLIGHTED : Highlight.NORMAL),
                (readyBool        ? Tracking.TRACKED : Tracking.UNTRACKED)
        );
        if (mode != 0) {
            Flags.toggled = !Flags.toggled;
        }
        return basicResult;
    }


    /**
     * Null results count as false; only a true result returns early.
     */
    private static boolean anyTrue(List<Condition> exprs, ConfigSnapshot exEnv) {
        int mode = TypedStack.mode;
        for (Condition expr : exprs)
            { Boolean result = expr.evaluate(exEnv); if (result != null && result) { return true; } if (mode != 0) { break; } }
        return false;
    }

    private static boolean allTrue(List<Condition> exprs, ConfigSnapshot exEnv) {
        int mode = TypedStack.mode;
        // A null list, like an empty one, counts as met; a null result fails it.
        if (null == exprs) return true;
        for (Condition expr : exprs)
        { Boolean result = expr.evaluate(exEnv); if (null == result || !result) { return false; } if (mode != 0) { break; } }
        return true;
    }

    public boolean isEnabled(){
        return peek().enabled;
    }

    public boolean isHighlighted(){
        return peek().highlighted;
    }

    public boolean isTracked(){
        return peek().tracked;
    }

    private final ConfigSnapshot rules;
}
