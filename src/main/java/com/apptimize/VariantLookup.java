/*
 * Visitor over Variant nodes that, on a visit whose variant id equals variantId, puts that Variant
 * into the caller's AtomicReference and returns true; other variants return false.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantLookup extends NoOpEventVisitor {
    final ExperimentConfig outer;
    final long variantId;
    final AtomicReference found;

    @Override
    public boolean visit(Variant e) {
        if (e.getVariantId() == variantId) {
            found.set(e);
            return true;
        }
        return false;
    }

    VariantLookup(ExperimentConfig outer, long variantId, AtomicReference found) {
        this.outer = outer;
        this.variantId = variantId;
        this.found = found;
    }
}
