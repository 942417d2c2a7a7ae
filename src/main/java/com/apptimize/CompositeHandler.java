/*
 * Chains two sequences that share the handlers list: the before-dispatcher then the given
 * condition, and then the per-handler step followed by the after-dispatcher.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class CompositeHandler extends SequenceNode {
    List<TypedStack<?, ?>> handlers = new ArrayList<TypedStack<?, ?>>();

    public CompositeHandler(RuleVisitor condition) {
        super(null, null);
        int depth = TypedStack.depth;
        first = new SequenceNode(new BeforeCallbackDispatcher(this, null), condition);
        second = new SequenceNode(new HandlerStepDispatcher(this), new AfterCallbackDispatcher(this, null));
        // Increments the shared TypedStack.depth counter whenever ApptimizeTask.enabled is set.
        if (ApptimizeTask.enabled) {
            depth++;
            TypedStack.depth = depth;
        }
    }

    public CompositeHandler addHandler(TypedStack<?, ?> action) {
        handlers.add(action);
        return this;
    }
}
