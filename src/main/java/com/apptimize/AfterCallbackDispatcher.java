/*
 * Pops the rule from each registered TypedStack in list order after the condition step of a
 * CompositeHandler; when the shared TypedStack.depth counter is nonzero, only the first handler is
 * popped.
 */
package com.apptimize;

import java.util.Iterator;

class AfterCallbackDispatcher extends RuleCallback {
    final CompositeHandler handler;

    private AfterCallbackDispatcher(CompositeHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void apply(Rule rule) {
        int depth = TypedStack.depth;
        Iterator iterator = handler.handlers.iterator();
        while (iterator.hasNext()) {
            TypedStack m = (TypedStack) iterator.next();
            m.pop(rule);
            if (depth != 0) {
                break;
            }
        }
    }

    AfterCallbackDispatcher(CompositeHandler handler, HandlerAccessTag tag) {
        this(handler);
    }
}
