package com.obmero.ecc.kernel.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.monitor.Monitor;

/**
 * The monitors that wait for an agent's reply (the agent memory monitor): a monitor's run sends its request and
 * registers the request's id with its record; when the reply arrives, the monitor runs again on
 * the record with the reply's bytes in its params under AGENT_FETCHDATA_KEY.
 */
public class AgentMonitorProcessor {

	public static final String AGENT_FETCHDATA_KEY = "_AGENT_FETCHDATA_";

	private static final Logger log = LoggerFactory.getLogger(AgentMonitorProcessor.class);
	private static final AgentMonitorProcessor instance = new AgentMonitorProcessor();

	/** Request id to the waiting monitor record, as the request's run holds it. */
	private final Map<String, BusinessObject> waiting = new ConcurrentHashMap<String, BusinessObject>();
	/**
	 * A single daemon thread runs the reruns one at a time in the order the replies came, and it
	 * does not keep the JVM alive.
	 */
	private final ExecutorService runner = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "agent-monitor-processor");
		t.setDaemon(true);
		return t;
	});

	public static AgentMonitorProcessor getInstance() {
		return instance;
	}

	/** The monitor record bo waits for the reply to the request id. */
	public void registor(String id, BusinessObject bo) throws SiteviewException {
		// A second registration for the same id replaces the first.
		waiting.put(id, bo);
	}

	/**
	 * Hands a reply to the monitor that waits for it, which runs again (on the processor's thread)
	 * on its record as it is now in the store, once the request's run has saved it.
	 *
	 * @return false when no monitor waits for that id
	 */
	public boolean process(String id, final byte[] reply) {
		// remove(), not get(), so each reply is handed over only once. A second reply for the same
		// id returns false.
		final BusinessObject request = waiting.remove(id);
		if (request == null)
			return false;
		runner.execute(() -> {
			// the request's run (Monitor.run) holds its record until it has saved it
			synchronized (request) {
				rerun(request, reply);
			}
		});
		return true;
	}

	private void rerun(BusinessObject request, byte[] reply) {
		ISiteviewApi api = EccSchedulerManager.getCurrentSiteviewApi();
		String recId = null;
		try {
			recId = request.get_RecId();
			String monitorType = EccSchedulerBuilder.text(request, "MonitorType");
			// The record is read anew so that the rerun sees what the request's run saved. If the
			// monitor was deleted, nothing runs.
			BusinessObject bo = api.get_BusObService().GetBusinessObject("Monitor", recId);
			if (bo == null)
				return;
			// A fresh monitor instance for each reply, of the class looked up for the record's
			// MonitorType.
			Monitor m = (Monitor) Class.forName(MonitorJob.monitorClass(api, monitorType), true,
					AgentMonitorProcessor.class.getClassLoader()).getDeclaredConstructor().newInstance();
			m.getParamsMap().put(AGENT_FETCHDATA_KEY, reply);
			m.run(true, bo, api, log);
		} catch (Exception e) {
			// Caught and logged with the RecId, so a failing rerun leaves a trace and the next
			// reply still runs.
			log.error("monitor " + recId + " not run with its agent's reply", e);
		}
	}
}
