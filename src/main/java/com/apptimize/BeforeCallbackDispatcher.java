/*
 * Pushes the rule onto each registered TypedStack in list order before the condition step of a
 * CompositeHandler; when the shared TypedStack.depth counter is nonzero, only the first handler
 * receives it.
 */
package com.apptimize;

import java.util.Iterator;

class BeforeCallbackDispatcher extends RuleCallback {
    final CompositeHandler handler;

    private BeforeCallbackDispatcher(CompositeHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void apply(Rule rule) {
        int depth = TypedStack.depth;
        Iterator iterator = handler.handlers.iterator();
        while (iterator.hasNext()) {
            TypedStack m = (TypedStack) iterator.next();
            m.push(rule);
            if (depth != 0) {
                break;
            }
        }
    }

    BeforeCallbackDispatcher(CompositeHandler handler, HandlerAccessTag tag) {
        this(handler);
    }
}
