package com.apptimize;

/**
 * An Event visitor that does nothing.
 * <p/>
 * This class can be used as a base class for visitor implementations.
 */
public class NoOpEventVisitor implements Condition2 {
    @Override
    public boolean visit(ExperimentConfig test) {
        return false;
    }

    @Override
    public boolean visit(ActionRule mutation) {
        return false;
    }

    @Override
    public boolean visit(TestEntry event) {
        return false;
    }

    @Override
    public boolean visit(RemoteConfig feature) {
        return false;
    }


    @Override
    public boolean visit(Variant bucket) {
        return false;
    }

    @Override
    public boolean visit(VariableEntry metadata) {
        return false;
    }

	@Override
	public boolean visit(FilterRule securePropertyCondition) {
		return false;
	}
}
