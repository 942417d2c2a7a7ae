package com.apptimize;

import java.util.Set;

/**
 * Walk state of a set of selected test ids (the user's participating tests): a selection is in force when the set is
 * not empty, and then it decides each variant directly: a variant is on exactly when its test id is selected.
 */
class IdFilter extends TypedStack<Variant, Boolean> implements OverrideSet {
    private final Set<Long> ids;

    IdFilter(Set<Long> ids) {
        super(Variant.class, Boolean.FALSE);
        this.ids = ids;
    }

    @Override
    protected Boolean evaluate(Variant variant) {
        return variant.getId() != null && ids.contains(variant.getId());
    }

    /** A selection is in force. */
    boolean isPending() {
        return !ids.isEmpty();
    }

    /** The variant being walked is selected. */
    boolean isActive() {
        return peek();
    }

    @Override
    public boolean hasOverride() {
        return isPending();
    }

    @Override
    public Boolean getOverride() {
        return peek();
    }

    @Override
    public boolean isForceEnabled() {
        return isPending() && peek();
    }
}
