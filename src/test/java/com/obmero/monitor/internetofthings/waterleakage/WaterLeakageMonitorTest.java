/*
 * Checks the WaterLeakageMonitor type in three ways: the data init that registers it, a run
 * started by the Quartz scheduler on a monitor record, and a direct call to run. The scheduled
 * test starts the shared embedded Elasticsearch node first. It polls the record until
 * MonitorStatusTimes is set, then polls the "itoss" index until the run's two log documents
 * appear. Each test opens its own store with KernelTestStore.open, and the @After hook stops any
 * scheduler a test started, so the next test begins without one.
 */
package com.obmero.monitor.internetofthings.waterleakage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.junit.After;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobKey;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.scheduler.EccSchedulerBuilder;
import com.obmero.stubs.elasticsearch.EmbeddedElasticsearch;
import com.obmero.utils.date.DateUtils;

/**
 * The water-leakage type's data init, and its monitor run by the scheduler on its own record, with
 * the run's monitor log in the embedded Elasticsearch node (stubs/elasticsearch).
 */
public class WaterLeakageMonitorTest {

	/**
	 * Runs after each test, so a scheduler started by one test stops before the next test begins.
	 */
	@After
	public void stop() throws Exception {
		EccSchedulerManager.stopScheduler();
	}

	/**
	 * Counts the rows of a native SQL query run through the store's native SQL service; used to
	 * see what the data inits wrote.
	 */
	private static int rows(ISiteviewApi api, String sql) throws Exception {
		return api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(sql, null).get_Rows().size();
	}

	@Test
	public void dataInitRunsOnlyOnce() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		// The first init run must add exactly one EccMonitorList row for WaterLeakage, with the
		// monitor's class name in its description.
		EccSchedulerManager.runDataInits(api);
		assertEquals(1, rows(api, "select * from EccMonitorList where MonitorName = 'WaterLeakage' and description = '"
				+ WaterLeakageMonitor.class.getName() + "'"));
		// After the table is emptied, a second init run writes nothing, so the count is 0 rather
		// than back to 1: the init runs only once per store.
		api.get_NativeSQLSupportService().ExecuteNativeSQL("delete from EccMonitorList", null);
		EccSchedulerManager.runDataInits(api);
		assertEquals(0, rows(api, "select * from EccMonitorList"));
	}

	@Test
	public void scheduledRunKeepsWhatTheDeviceReportedAndLogsIt() throws Exception {
		// Started before the scheduler, so the node is already running when the scheduled run
		// writes its log.
		EmbeddedElasticsearch.startShared();
		ISiteviewApi api = KernelTestStore.open();
		// The record already holds a device-reported value and the status "error"; the scheduled
		// run must keep both as they are.
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "WaterLeakage", "MonitorValue",
				"ISNOTLEAK=0,SN=A7", "MonitorStatus", "error");
		EccSchedulerManager.startScheduler(api);
		// Polls up to 100 times at 100 ms, about 10 s, until the run has stored
		// MonitorStatusTimes; if it never does, the assertions below fail.
		for (int i = 0; i < 100 && KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorStatusTimes") == null; i++)
			Thread.sleep(100);
		// The job is keyed by the monitor's RecId in the group named after its type, and its data
		// map must hold the business object under EccSchedulerBuilder.BUSINESS_OBJECT.
		JobDetail job = EccSchedulerBuilder.getSchedulerData().getScheduler()
				.getJobDetail(JobKey.jobKey(monitor.get_RecId(), "WaterLeakage"));
		assertNotNull(job.getJobDataMap().get(EccSchedulerBuilder.BUSINESS_OBJECT));
		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("ISNOTLEAK=0,SN=A7", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
		// "1" shows that exactly one run was counted.
		assertEquals("1", KernelTestStore.text(monitor, "MonitorStatusTimes"));

		// Up to 50 polls of 100 ms; the search runs only once indexExists reports "itoss", because
		// the index may not exist yet.
		SearchHit[] log = new SearchHit[0];
		for (int i = 0; i < 50 && log.length < 2; i++) {
			Thread.sleep(100);
			if (ElasticSearchIndexerImpl.indexExists("itoss"))
				log = monitorLog(monitor.get_RecId());
		}
		// The hits are sorted by MonitorEntry, so "ISNOTLEAK" sorts before the other entry and is
		// log[0]; from "ISNOTLEAK=0" it is logged as the number 0.0 and the string "0" with
		// IsReturnInt true, while the other entry has IsReturnInt false.
		assertEquals(2, log.length);
		Map<String, Object> leak = log[0].getSourceAsMap();
		assertEquals("ISNOTLEAK", leak.get("MonitorEntry"));
		assertEquals("error", leak.get("MonitorStatus"));
		assertEquals(0.0, leak.get("MonitorIntValue"));
		assertEquals("0", leak.get("MonitorStringValue"));
		assertEquals(Boolean.TRUE, leak.get("IsReturnInt"));
		assertEquals(Boolean.FALSE, log[1].getSourceAsMap().get("IsReturnInt"));
		// Only the day of LogTime is compared, since the exact time of the scheduled run is not
		// known.
		assertEquals(DateUtils.formatYMDDate(new Date()), DateUtils.formatYMDDate(DateUtils.getESTime((String) leak.get("LogTime"))));
	}

	@Test
	public void newMonitorWithNoDeviceValueRunsOnItsStatus() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		// A new record with status "GOOD" and no MonitorValue; run must return true and store the
		// status in lower case.
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "WaterLeakage", "MonitorStatus", "GOOD");
		assertTrue(new WaterLeakageMonitor().run(false, monitor, api, null));
		assertEquals("good", KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorStatus"));
	}

	/** The monitor's documents in the monitor log (alias "itoss"), by entry name. */
	private static SearchHit[] monitorLog(String monitorId) throws Exception {
		// Refreshes the ITOSS target before searching, so documents indexed moments ago are
		// visible; unmappedType("keyword") lets the sort run even where MonitorEntry has no
		// mapping.
		RestHighLevelClient client = ElasticSearchIndexerImpl.getIndexImpl().getClient();
		client.indices().refresh(new RefreshRequest(ElasticSearchIndexerImpl.ITOSS), RequestOptions.DEFAULT);
		return client.search(new SearchRequest(ElasticSearchIndexerImpl.ITOSS).source(new SearchSourceBuilder()
				.query(QueryBuilders.termQuery("MonitorId", monitorId)).sort(SortBuilders.fieldSort("MonitorEntry").unmappedType("keyword"))), RequestOptions.DEFAULT)
				.getHits().getHits();
	}
}
