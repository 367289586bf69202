/*
 * Builds and keeps in step a RAM-only Quartz scheduler for the monitors. start creates the
 * scheduler and stores it with the api in the shared volatile schedulerData. It then registers the
 * sync job in group ecc.kernel and starts the scheduler. Each sync run calls syncMonitors, which
 * adds, reschedules or deletes one job per Monitor record. shutdown waits for running jobs and
 * then clears schedulerData, after which syncMonitors returns at once. All three are synchronized
 * on the class, so a sync pass never overlaps start or shutdown.
 */
package com.obmero.ecc.kernel.scheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

import Siteview.SiteviewException;
import Siteview.SiteviewQuery;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;

/**
 * The monitors' Quartz scheduler. Each enabled monitor record is a job keyed by its RecId (name)
 * and MonitorType (group), carrying the record under "businessobject", repeated every Frequency
 * minutes of the record. A sync job takes up new, changed and deleted records every 30 seconds.
 */
public class EccSchedulerBuilder {

	/**
	 * Key under which syncMonitors stores the monitor record in the data map of each job it
	 * creates.
	 */
	public static final String BUSINESS_OBJECT = "businessobject";
	/** Minutes between runs when the record gives none. */
	public static final int DEFAULT_FREQUENCY = 10;

	/**
	 * Group of the sync job and its trigger; the delete loop in syncMonitors skips this group, so
	 * no MonitorType may equal it.
	 */
	private static final String KERNEL_GROUP = "ecc.kernel";
	/**
	 * Seconds between sync runs; the first run fires as soon as the scheduler starts.
	 */
	private static final int SYNC_SECONDS = 30;

	/**
	 * Volatile so Quartz pool threads see the value that start set or that shutdown cleared; null
	 * while stopped.
	 */
	private static volatile EccSchedulerData schedulerData;

	public static EccSchedulerData getSchedulerData() {
		return schedulerData;
	}

	public static synchronized void start(ISiteviewApi api) throws SchedulerException {
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "EccScheduler");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		props.setProperty("org.quartz.threadPool.threadCount", "10");
		props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		// Ten threads bound how many jobs run at once, the sync job included; with RAMJobStore all
		// jobs exist only in memory and are rebuilt by sync after each start.
		Scheduler scheduler = new StdSchedulerFactory(props).getScheduler();
		// Set before scheduler.start, so the first sync run already finds it.
		schedulerData = new EccSchedulerData(scheduler, api);
		JobDetail sync = JobBuilder.newJob(MonitorSyncJob.class).withIdentity("sync", KERNEL_GROUP).build();
		scheduler.scheduleJob(sync, TriggerBuilder.newTrigger().withIdentity("sync", KERNEL_GROUP).startNow()
				.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(SYNC_SECONDS)).build());
		scheduler.start();
	}

	public static synchronized void shutdown() throws SchedulerException {
		if (schedulerData != null) {
			// true waits for running jobs to finish before the field is cleared.
			schedulerData.getScheduler().shutdown(true);
			schedulerData = null;
		}
	}

	/** Brings the jobs in line with the monitor records. */
	public static synchronized void syncMonitors() throws SiteviewException, SchedulerException {
		EccSchedulerData data = schedulerData;
		if (data == null)
			return;
		Scheduler scheduler = data.getScheduler();
		List<BusinessObject> monitors = data.getApi().get_BusObService().GetBusinessObjects(new SiteviewQuery("Monitor"));
		Set<JobKey> present = new HashSet<JobKey>();
		for (BusinessObject bo : monitors) {
			if (isDisabled(bo))
				continue;
			// A record whose MonitorType changes gets a new key; its old job is then removed by
			// the delete loop below.
			JobKey key = JobKey.jobKey(bo.get_RecId(), text(bo, "MonitorType"));
			present.add(key);
			// Frequency "5" gives 300000 ms; an empty, non-numeric or non-positive Frequency falls
			// back to 10, giving 600000 ms.
			long interval = frequencyMinutes(bo) * 60000L;
			TriggerKey triggerKey = TriggerKey.triggerKey(key.getName(), key.getGroup());
			Trigger trigger = scheduler.getTrigger(triggerKey);
			// An unchanged interval leaves the job and its data map as they are; the cast holds
			// because only this method creates triggers under monitor keys, all of them simple.
			if (trigger != null && ((SimpleTrigger) trigger).getRepeatInterval() == interval)
				continue;
			// startNow runs a new or rescheduled monitor at once; the misfire rule skips runs that
			// were missed instead of catching up.
			Trigger newTrigger = TriggerBuilder.newTrigger().withIdentity(triggerKey).forJob(key).startNow()
					.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(interval)
							.repeatForever().withMisfireHandlingInstructionNextWithRemainingCount())
					.build();
			if (trigger == null) {
				JobDataMap map = new JobDataMap();
				map.put(BUSINESS_OBJECT, bo);
				scheduler.scheduleJob(JobBuilder.newJob(MonitorJob.class).withIdentity(key).usingJobData(map).build(),
						newTrigger);
			} else {
				// Only the trigger is replaced; the job keeps the record it was created with.
				scheduler.rescheduleJob(triggerKey, newTrigger);
			}
		}
		// Removes jobs not seen in this pass: deleted records, disabled records and old type keys.
		for (JobKey key : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
			if (!KERNEL_GROUP.equals(key.getGroup()) && !present.contains(key))
				scheduler.deleteJob(key);
		}
	}

	private static boolean isDisabled(BusinessObject bo) {
		String v = text(bo, "IsDisabled");
		// Only "1" or "true" (any case) disables; an empty value counts as enabled.
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static int frequencyMinutes(BusinessObject bo) {
		try {
			int minutes = Integer.parseInt(text(bo, "Frequency").trim());
			return minutes > 0 ? minutes : DEFAULT_FREQUENCY;
		} catch (NumberFormatException e) {
			return DEFAULT_FREQUENCY;
		}
	}

	static String text(BusinessObject bo, String fieldName) {
		Field f = bo.GetAnnotatedField(fieldName);
		// Returns "" when the field is missing or its value is null.
		return f == null || f.get_NativeValue() == null ? "" : f.get_NativeValue().toString();
	}
}
