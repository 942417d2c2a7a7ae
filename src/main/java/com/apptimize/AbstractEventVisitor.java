package com.apptimize;

/**
 * An EventVisitor that delegates to generic visit method.
 */
public abstract class AbstractEventVisitor implements Condition2 {
	public abstract boolean visit(Rule condition);

    @Override
	public boolean visit(ExperimentConfig test) {
		return visit((Rule) test);
	}

    @Override
	public boolean visit(ActionRule mutation) {
		return visit((Rule) mutation);
	}

    @Override
	public boolean visit(TestEntry event) {
		return visit((Rule) event);
	}

    @Override
	public boolean visit(RemoteConfig feature) {
		return visit((Rule) feature);
	}


    @Override
	public boolean visit(Variant bucket) {
		return visit((Rule) bucket);
	}

    @Override
	public boolean visit(VariableEntry metadata) {
		return visit((Rule) metadata);
	}

	@Override
	public boolean visit(FilterRule securePropertyCondition) {
		return visit((Rule) securePropertyCondition);
	}

}
