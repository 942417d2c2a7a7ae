package com.apptimize;

import java.util.Iterator;

class BeforeCallbackDispatcher extends RuleCallback {
    final CompositeHandler this$0;

    private BeforeCallbackDispatcher(CompositeHandler this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void apply(Rule rule) {
        int depth = TypedStack.depth;
        Iterator iterator = this$0.handlers.iterator();
        while (iterator.hasNext()) {
            TypedStack m = (TypedStack) iterator.next();
            m.push(rule);
            if (depth != 0) {
                break;
            }
        }
    }

    BeforeCallbackDispatcher(CompositeHandler this$0, HandlerAccessTag tag) {
        this(this$0);
    }
}
