package com.obmero.monitor.application;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.obmero.ecc.agentservice.IAgentService;
import com.obmero.ecc.agentservice.MqttAgentService;
import com.obmero.ecc.kernel.core.EccSchedulerManager;

import Siteview.Database.EmbeddedDatabase;
import siteview.forms.common.SiteviewServiceMgr;

/**
 * Starts the program's database and the monitors' scheduler with the bundle, so that they are up
 * before the first workbench opens.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		// the agent service that SiteviewServiceMgr finds as "AgentService"
		Hashtable<String, Object> agentService = new Hashtable<String, Object>();
		// Registered during start, before the thread below, so the service can be found as soon as
		// the bundle is active.
		agentService.put(SiteviewServiceMgr.NAME_PROPERTY, "AgentService");
		context.registerService(IAgentService.class, new MqttAgentService(), agentService);
		// The database and scheduler start off the bundle's start thread. Daemon, so this thread
		// never keeps the JVM alive.
		Thread starter = new Thread(Activator::startServices, "itoss-start");
		starter.setDaemon(true);
		starter.start();
	}

	/**
	 * The scheduler stops first because it was started with the database.
	 */
	public void stop(BundleContext context) throws Exception {
		EccSchedulerManager.stopScheduler();
		EmbeddedDatabase.stop();
	}

	/** Brings up what every session needs; runs once, later calls wait for the first. */
	static synchronized void startServices() {
		try {
			// The database starts first because the scheduler is given what
			// EmbeddedDatabase.start() returns.
			EccSchedulerManager.startScheduler(EmbeddedDatabase.start());
		} catch (Exception e) {
			// A failure is only printed, so the workbench still opens.
			e.printStackTrace();
		}
	}
}
