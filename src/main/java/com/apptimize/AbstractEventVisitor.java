package com.apptimize;

/**
 * A visitor of the config tree that hands every node to its one visit(Rule) method.
 */
public abstract class AbstractEventVisitor implements RuleVisitor {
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
	public boolean visit(TestEntry test) {
		return visit((Rule) test);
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
	public boolean visit(VariableEntry variable) {
		return visit((Rule) variable);
	}

	@Override
	public boolean visit(FilterRule filter) {
		return visit((Rule) filter);
	}

}
