package com.obmero.monitor.internetofthings.waterleakage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobKey;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.scheduler.EccSchedulerBuilder;

/** The water-leakage type's data init, and its monitor run by the scheduler on its own record. */
public class WaterLeakageMonitorTest {

	@After
	public void stop() throws Exception {
		EccSchedulerManager.stopScheduler();
	}

	private static int rows(ISiteviewApi api, String sql) throws Exception {
		return api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(sql, null).get_Rows().size();
	}

	@Test
	public void dataInitRunsOnlyOnce() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		EccSchedulerManager.runDataInits(api);
		assertEquals(1, rows(api, "select * from EccMonitorList where MonitorName = 'WaterLeakage' and description = '"
				+ WaterLeakageMonitor.class.getName() + "'"));
		api.get_NativeSQLSupportService().ExecuteNativeSQL("delete from EccMonitorList", null);
		EccSchedulerManager.runDataInits(api);
		assertEquals(0, rows(api, "select * from EccMonitorList"));
	}

	@Test
	public void scheduledRunKeepsWhatTheDeviceReported() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "WaterLeakage", "MonitorValue",
				"ISNOTLEAK=0,SN=A7", "MonitorStatus", "error");
		EccSchedulerManager.startScheduler(api);
		for (int i = 0; i < 100 && KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorStatusTimes") == null; i++)
			Thread.sleep(100);
		JobDetail job = EccSchedulerBuilder.getSchedulerData().getScheduler()
				.getJobDetail(JobKey.jobKey(monitor.get_RecId(), "WaterLeakage"));
		assertNotNull(job.getJobDataMap().get(EccSchedulerBuilder.BUSINESS_OBJECT));
		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("ISNOTLEAK=0,SN=A7", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
		assertEquals("1", KernelTestStore.text(monitor, "MonitorStatusTimes"));
	}
}
