package com.apptimize;

import java.util.Iterator;

class AfterCallbackDispatcher extends RuleCallback {
    final CompositeHandler this$0;

    private AfterCallbackDispatcher(CompositeHandler this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void apply(Rule rule) {
        int depth = TypedStack.depth;
        Iterator iterator = this$0.handlers.iterator();
        while (iterator.hasNext()) {
            TypedStack m = (TypedStack) iterator.next();
            m.pop(rule);
            if (depth != 0) {
                break;
            }
        }
    }

    AfterCallbackDispatcher(CompositeHandler this$0, HandlerAccessTag tag) {
        this(this$0);
    }
}
