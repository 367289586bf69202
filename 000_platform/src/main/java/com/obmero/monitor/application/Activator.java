package com.obmero.monitor.application;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import Siteview.Database.EmbeddedDatabase;

/**
 * Starts the program's database with the bundle, so that it is up before the first workbench opens.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		Thread starter = new Thread(Activator::startServices, "itoss-start");
		starter.setDaemon(true);
		starter.start();
	}

	public void stop(BundleContext context) throws Exception {
		EmbeddedDatabase.stop();
	}

	/** Brings up what every session needs; runs once, later calls wait for the first. */
	static void startServices() {
		try {
			EmbeddedDatabase.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
