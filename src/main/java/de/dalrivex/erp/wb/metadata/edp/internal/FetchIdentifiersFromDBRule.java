/*
 * An Eclipse job scheduling rule that conflicts with every instance of its own class, so jobs
 * holding such rules never run at the same time.
 */
package de.dalrivex.erp.wb.metadata.edp.internal;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Keeps two fetch jobs from running at once.
 */
public class FetchIdentifiersFromDBRule implements ISchedulingRule {

    @Override
    public boolean contains(ISchedulingRule rule) {
        return rule == this;
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return rule instanceof FetchIdentifiersFromDBRule;
    }
}
