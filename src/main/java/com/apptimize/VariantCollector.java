/*
 * Appends every visited variant to the caller's list, keeps the config as a field, and always
 * returns true so the visit continues.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends ConfigVisitor {
    final List variants;
    final ExperimentConfig config;

    VariantCollector(ExperimentConfig config, List variants) {
        super();
        this.config = config;
        this.variants = variants;
    }

    @Override
    public boolean visitVariant(Variant variant) {
        variants.add(variant);
        return true;
    }
}
