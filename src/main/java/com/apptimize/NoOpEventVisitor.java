package com.apptimize;

/**
 * An Event visitor that does nothing.
 * <p/>
 * This class can be used as a base class for visitor implementations.
 */
public class NoOpEventVisitor implements EventVisitor {
    @Override
    public boolean visit(ExperimentConfig test) {
        return false;
    }

    @Override
    public boolean visit(Mutation mutation) {
        return false;
    }

    @Override
    public boolean visit(EventDefinition event) {
        return false;
    }

    @Override
    public boolean visit(RemoteConfig feature) {
        return false;
    }

    @Override
    public boolean visit(Condition condition) {
        return false;
    }

    @Override
    public boolean visit(Bucket bucket) {
        return false;
    }

    @Override
    public boolean visit(Metadata metadata) {
        return false;
    }

	@Override
	public boolean visit(SecurePropertyCondition securePropertyCondition) {
		return false;
	}
}
