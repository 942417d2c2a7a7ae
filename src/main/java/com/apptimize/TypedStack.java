package com.apptimize;

import java.util.Stack;

/**
 * Implements a typed stack. V is the type of the items you want to add to the stack; each such item is converted to
 * an S before it is stored. Items of any other type are ignored.
 */
public abstract class TypedStack<V, S> {
    private Stack<S> stack = new Stack<S>();
    private Class<V> type;
    static int depth;
    static int mode;

    protected abstract S evaluate(V newItem);

    public TypedStack(Class<V> type, S initialValue) {
        this.type = type;
        stack.push(initialValue);
    }

    public void push(Rule item) {
        if (type.isInstance(item)) {
            stack.push(evaluate(type.cast(item)));
        }
    }

    public S peek() {
        return stack.peek();
    }

    public void pop(Rule expected) {
        if (type.isInstance(expected)) {
            stack.pop();
        }
    }

}
