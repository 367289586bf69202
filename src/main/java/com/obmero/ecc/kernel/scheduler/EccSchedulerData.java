package com.obmero.ecc.kernel.scheduler;

import org.quartz.Scheduler;

import Siteview.Api.ISiteviewApi;

/** The running Quartz scheduler of the monitors and the api its jobs use. */
public class EccSchedulerData {

	private final Scheduler scheduler;
	private final ISiteviewApi api;

	/**
	 * Package-private, so only this package builds it; both the scheduler and the api are fixed
	 * once built.
	 */
	EccSchedulerData(Scheduler scheduler, ISiteviewApi api) {
		this.scheduler = scheduler;
		this.api = api;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public ISiteviewApi getApi() {
		return api;
	}
}
