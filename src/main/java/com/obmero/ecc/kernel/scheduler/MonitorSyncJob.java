/*
 * Quartz job that runs syncMonitors; DisallowConcurrentExecution keeps a slow pass from
 * overlapping the next, and any failure is rethrown as a JobExecutionException.
 */
package com.obmero.ecc.kernel.scheduler;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** Takes up new, changed and deleted monitor records (EccSchedulerBuilder.syncMonitors). */
@DisallowConcurrentExecution
public class MonitorSyncJob implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			EccSchedulerBuilder.syncMonitors();
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}
}
