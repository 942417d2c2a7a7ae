/*
 * Lets a subclass handle every node of the config tree with one visit(Rule) method. Each typed
 * visit overload casts its node to Rule and forwards it, returning that method's result unchanged.
 */
package com.apptimize;

/**
 * A visitor of the config tree that hands every node to its one visit(Rule) method.
 */
public abstract class AbstractEventVisitor implements RuleVisitor {
	/**
	 * This is the only method a subclass must write, and every overload below returns its boolean
	 * as is.
	 */
	public abstract boolean visit(Rule condition);

    @Override
	public boolean visit(ExperimentConfig config) {
		return visit((Rule) config);
	}

    @Override
	public boolean visit(ActionRule action) {
		return visit((Rule) action);
	}

    @Override
	public boolean visit(TestEntry test) {
		return visit((Rule) test);
	}

    @Override
	public boolean visit(RemoteConfig experiment) {
		return visit((Rule) experiment);
	}


    @Override
	public boolean visit(Variant variant) {
		return visit((Rule) variant);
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
