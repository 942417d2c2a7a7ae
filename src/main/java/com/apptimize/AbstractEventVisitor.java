package com.apptimize;

/**
 * An EventVisitor that delegates to generic visit method.
 */
public abstract class AbstractEventVisitor implements EventVisitor {
	public abstract boolean visit(Rule condition);

    @Override
	public boolean visit(ExperimentConfig test) {
		return visit((Rule) test);
	}

    @Override
	public boolean visit(Mutation mutation) {
		return visit((Rule) mutation);
	}

    @Override
	public boolean visit(EventDefinition event) {
		return visit((Rule) event);
	}

    @Override
	public boolean visit(RemoteConfig feature) {
		return visit((Rule) feature);
	}

    @Override
	public boolean visit(Condition condition) {
		return visit((Rule) condition);
	}

    @Override
	public boolean visit(Bucket bucket) {
		return visit((Rule) bucket);
	}

    @Override
	public boolean visit(Metadata metadata) {
		return visit((Rule) metadata);
	}

	@Override
	public boolean visit(SecurePropertyCondition securePropertyCondition) {
		return visit((Rule) securePropertyCondition);
	}

}
