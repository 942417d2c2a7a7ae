package com.apptimize;

/** The step of CompositeHandler's walk between its before and after callbacks: walks the node's children with the handler. */
class HandlerStepDispatcher extends AbstractEventVisitor {
    private final CompositeHandler handler;

    HandlerStepDispatcher(CompositeHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean visit(Rule rule) {
        for (Rule child : rule.getChildren()) {
            child.matches(handler);
        }
        return true;
    }
}
