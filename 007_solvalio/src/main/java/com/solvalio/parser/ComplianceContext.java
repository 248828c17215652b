/*
 * Collects three mutable lists of operators, listeners and listener sources, and exposes them as a
 * RuleSet and RuleProvider. Callers fill the public final lists directly, and the getters return
 * those same lists rather than copies, so later additions are visible to anyone already holding
 * them.
 */
package com.solvalio.parser;

import com.solvalio.pdfPreflight.config.rules.RuleProvider;
import com.solvalio.pdfPreflight.config.rules.RuleProviderFactory;
import com.solvalio.preflight.events.Listener;
import com.solvalio.preflight.events.ListenerSource;
import com.solvalio.preflight.operators.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ComplianceContext implements RuleSet, RuleProvider{
	/**
	 * A shared factory instance, created once when the class loads; its private constructor means
	 * only this class can create one.
	 */
	public static ComplianceContextFactory INSTANCE = new ComplianceContextFactory();
	
	public final List<Operator> operators;
	public final List<Listener> listeners;
	public final List<ListenerSource> resources;
	
	public ComplianceContext(){
		operators = new ArrayList<Operator>();
		listeners = new ArrayList<Listener>();
		resources = new ArrayList<ListenerSource>();
	}
	
	@Override
	public List<? extends Operator> getOperators() {
		return operators;
	}

	@Override
	public List<? extends ListenerSource> getListenerSources() {
		return resources;
	}

	@Override
	public List<? extends Listener> getListeners() {
		return listeners;
	}

	@Override
	public Collection<? extends Validatable> getValidatables() {
		// Returns an empty list on every call, so a caller iterating the validatables gets nothing
		// to run.
		return Collections.emptyList();
	}
	
	public static class ComplianceContextFactory implements RuleProviderFactory{
		
		private ComplianceContextFactory() {
				
		}
	}
}
