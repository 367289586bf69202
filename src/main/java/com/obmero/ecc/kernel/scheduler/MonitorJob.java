package com.obmero.ecc.kernel.scheduler;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.monitor.Monitor;

/**
 * One run of one monitor: reads the monitor record anew, makes the monitor class that its type's
 * EccMonitorList row names (column description) and runs it on the record.
 */
@DisallowConcurrentExecution
public class MonitorJob implements Job {

	private static final Logger log = LoggerFactory.getLogger(MonitorJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobKey key = context.getJobDetail().getKey();
		// With no scheduler data the run is skipped and returns normally, so Quartz does not count
		// it as failed.
		EccSchedulerData data = EccSchedulerBuilder.getSchedulerData();
		if (data == null)
			return;
		ISiteviewApi api = data.getApi();
		try {
			// The job key's name identifies the Monitor record, and its group is the monitor type
			// passed to monitorClass. A record that is no longer in the store ends the run
			// quietly.
			BusinessObject bo = api.get_BusObService().GetBusinessObject("Monitor", key.getName());
			if (bo == null)
				return;
			// The class is looked up by name and initialized through this class's loader on every
			// run. It must be a Monitor with a reachable no-argument constructor, or the run
			// fails.
			Monitor monitor = (Monitor) Class.forName(monitorClass(api, key.getGroup()), true,
					MonitorJob.class.getClassLoader()).getDeclaredConstructor().newInstance();
			monitor.run(true, bo, api, log);
		} catch (Exception e) {
			// Any failure, an unknown monitor type included, is logged with the job key and
			// rethrown so that Quartz records the run as failed.
			log.error("monitor " + key + " not run", e);
			throw new JobExecutionException(e);
		}
	}

	/** The monitor class of the type: EccMonitorList.description of MonitorName (or table) type. */
	static String monitorClass(ISiteviewApi api, String monitorType) throws SiteviewException {
		DataTable dt = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select description from EccMonitorList where MonitorName = ? or MonitorTableName = ?",
				new Object[] { monitorType, "EccMonitor." + monitorType });
		// Only the first row counts when both the name and the table name match rows.
		if (dt.get_Rows().isEmpty() || dt.get_Rows().get(0).get_Item("description") == null)
			throw new SiteviewException("No monitor class for monitor type " + monitorType + ".");
		return dt.get_Rows().get(0).get_Item("description").toString().trim();
	}
}
