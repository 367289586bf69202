package com.obmero.ecc.kernel.core;

import java.util.ServiceLoader;

import org.quartz.SchedulerException;

import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.kernel.init.IEccDataInit;
import com.obmero.ecc.kernel.scheduler.EccSchedulerBuilder;
import com.obmero.utils.tree.EccTreeData;

/**
 * Starts and stops the monitor scheduler with the program: first the monitor types' data inits
 * (IEccDataInit), then a Quartz job per monitor record.
 */
public class EccSchedulerManager {

	/**
	 * volatile because getCurrentSiteviewApi and isStartScheduler read these fields without the
	 * lock.
	 */
	private static volatile ISiteviewApi currentApi;
	private static volatile boolean started;

	public static boolean isStartScheduler() {
		return started;
	}

	/** The api the scheduler runs with; before it starts, the program's (ConnectionBroker). */
	public static ISiteviewApi getCurrentSiteviewApi() {
		ISiteviewApi api = currentApi;
		return api != null ? api : ConnectionBroker.get_SiteviewApi();
	}

	public static synchronized void startScheduler(ISiteviewApi api) throws SiteviewException, SchedulerException {
		// A second start is ignored, even when it passes another api.
		if (started)
			return;
		// Set before the inits and jobs run, so code they call through getCurrentSiteviewApi
		// already gets this api.
		currentApi = api;
		EccTreeData.load(api);
		runDataInits(api);
		EccSchedulerBuilder.start(api);
		// Set only after every step succeeds. If one throws, started stays false, and a retry runs
		// every step again, including those already done.
		started = true;
	}

	public static synchronized void stopScheduler() throws SchedulerException {
		EccSchedulerBuilder.shutdown();
		EquipmentConnectionManager.closeAll();
		started = false;
		currentApi = null;
	}

	/** Runs each data init listed in META-INF/services/com.obmero.ecc.kernel.init.IEccDataInit. */
	public static void runDataInits(ISiteviewApi api) throws SiteviewException {
		for (IEccDataInit init : ServiceLoader.load(IEccDataInit.class, EccSchedulerManager.class.getClassLoader())) {
			init.initParamter(api);
			// Each init receives the api first and then decides for itself whether to run.
			if (init.checkIFRun())
				init.execute();
		}
	}
}
