package com.apptimize;

/**
 * An Event visitor that does nothing.
 * <p/>
 * This class can be used as a base class for visitor implementations.
 */
public class NoOpEventVisitor implements RuleVisitor {
    @Override
    public boolean visit(ExperimentConfig config) {
        return false;
    }

    @Override
    public boolean visit(ActionRule action) {
        return false;
    }

    @Override
    public boolean visit(TestEntry test) {
        return false;
    }

    @Override
    public boolean visit(RemoteConfig experiment) {
        return false;
    }


    @Override
    public boolean visit(Variant variant) {
        return false;
    }

    @Override
    public boolean visit(VariableEntry variable) {
        return false;
    }

	@Override
	public boolean visit(FilterRule filter) {
		return false;
	}
}
