/*
 * Tests JobToolkit.runInBackground on both paths: one where a part site yields a progress service
 * that the job is handed to, and one where no service is given and the job runs as it is.
 */
package com.velrazo.toolkits.jobs;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.nio.file.Files;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.junit.BeforeClass;
import org.junit.Test;

public class JobToolkitTest {

	@BeforeClass
	public static void startEclipse() throws Exception {
		// A fresh temp directory per run keeps OSGi storage and the workspace isolated, so
		// ResourcesPlugin can open a workspace.
		String dir = Files.createTempDirectory("eclipse").toString();
		Atomos.newAtomos().newFramework(Map.of("org.osgi.framework.storage", dir + "/osgi", "osgi.instance.area", dir + "/workspace")).start();
	}

	private static Job job() {
		// The body returns OK_STATUS, which the second test reads back as the job's result.
		return Job.create("job", monitor -> Status.OK_STATUS);
	}

	@Test
	public void siteServiceSchedulesUserJobUnderWorkspaceRule() {
		Job job = job();
		IWorkbenchPartSite site = mock(IWorkbenchPartSite.class);
		IWorkbenchSiteProgressService service = mock(IWorkbenchSiteProgressService.class);
		when(site.getAdapter(IWorkbenchSiteProgressService.class)).thenReturn(service);
		JobToolkit.runInBackground(job, site);
		// Zero delay; true asks for the half-busy cursor.
		verify(service).schedule(job, 0, true);
		assertEquals(Job.LONG, job.getPriority());
		assertTrue(job.isUser());
		// Checks containment rather than equality, so any rule covering the workspace root passes.
		assertTrue(job.getRule().contains(ResourcesPlugin.getWorkspace().getRoot()));
	}

	@Test
	public void noServiceRunsSystemJobUnderItsOwnRule() throws Exception {
		Job job = job();
		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
		job.setSystem(true);
		job.setRule(rule);
		// The cast selects the overload that takes a progress service.
		JobToolkit.runInBackground(job, (IWorkbenchSiteProgressService) null);
		// Waits for the job to finish so getResult is set.
		job.join();
		assertEquals(IStatus.OK, job.getResult().getSeverity());
		assertFalse(job.isUser());
		assertSame(rule, job.getRule());
	}
}
