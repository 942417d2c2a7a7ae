package com.apptimize;

import java.util.List;

class VariantCollector extends ConfigVisitor {
    final List variants;
    final ExperimentConfig this$0;

    VariantCollector(ExperimentConfig this$0, List variants) {
        super();
        this.this$0 = this$0;
        this.variants = variants;
    }

    @Override
    public boolean visitVariant(Variant baseEvent) {
        variants.add(baseEvent);
        return true;
    }
}
