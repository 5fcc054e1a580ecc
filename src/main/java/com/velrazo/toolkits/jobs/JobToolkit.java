/*
 * Runs Eclipse jobs as long-priority background work, through a part site's progress service when
 * one exists and directly otherwise. A job with no rule gets one combining the workspace root rule
 * with a private rule, so those jobs serialize with each other and with workspace-root work.
 */
package com.velrazo.toolkits.jobs;

import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public final class JobToolkit {


	/**
	 * Conflicts only with itself, so jobs holding it never run at once.
	 */
	private static final ISchedulingRule SCHEDULING_RULE = new ISchedulingRule() {
		/**
		 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
		 */
		public boolean contains(final ISchedulingRule rule) {
			return isConflicting(rule);
		}

		/**
		 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
		 */
		public boolean isConflicting(final ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}
	};
	
	public static void runInBackground(Job job, IWorkbenchPartSite site) {
		// The adapter can be null, in which case the overload falls back to plain scheduling.
		IWorkbenchSiteProgressService progressService = site.getAdapter(IWorkbenchSiteProgressService.class);
		runInBackground(job, progressService);
	}
	
	public static void runInBackground(Job job, IWorkbenchSiteProgressService service) {
		job.setPriority(Job.LONG);
		// System jobs stay hidden; other jobs become user jobs.
		if (!job.isSystem()) {
			job.setUser(true);
		}
		// A rule the caller already set is kept.
		if (job.getRule() == null) {
			IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
			ISchedulingRule rule = ruleFactory.createRule(ResourcesPlugin.getWorkspace().getRoot());
			job.setRule(MultiRule.combine(rule, SCHEDULING_RULE));
		}
		if (service != null) {
			// Schedules with no delay and a half-busy cursor on the site.
			service.schedule(job, 0, true);
		} else {
			job.schedule();
		}
	}
}
