package com.apptimize;

/** RuleEvaluator's state of a node: enabled, highlighted (a pending condition holds), tracked (all ready conditions hold). */
public class RuleResult {
    public final boolean enabled;
    public final boolean highlighted;
    public final boolean tracked;

    public RuleResult(Visibility visibility, Highlight highlight, Tracking tracking) {
        enabled = visibility == Visibility.VISIBLE;
        highlighted = highlight == Highlight.HIGHLIGHTED;
        tracked = tracking == Tracking.TRACKED;
    }

    /** The state above the root: enabled, nothing holds yet. */
    public static RuleResult defaultResult() {
        return new RuleResult(Visibility.VISIBLE, Highlight.NORMAL, Tracking.UNTRACKED);
    }
}
