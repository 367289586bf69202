/*
 * Builds the JSON for a comparison report. Running-condition rows and monitor-log rows come from
 * ElasticSearchTrend. For each id that the monitor-log query put into detailmap, a report object
 * is filled with that id's detail, state and return values and stored in a sorted map. The output
 * holds the count from the query and the per-id reports.
 */
package com.obmero.ecc.report.elasticsearch;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.DetailBean;
import com.obmero.ecc.report.bean.MultiMonitorBean;
import com.obmero.ecc.report.bean.ReturnValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ElasticSearchCompare {

    public static String getJsonForTrendReport(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params) throws Exception {
        long count = 0;
        List<DetailBean> details = new ArrayList<DetailBean>();
        MultiMonitorBean mmb = new MultiMonitorBean();
        Map<String, ReturnValueBean.report> multi = new TreeMap<String, ReturnValueBean.report>();
        Map<String, Map<String, String>> detailmap = new TreeMap<String, Map<String, String>>();
        List<String> return_value = new ArrayList<String>();
        Map<String, List<Map<String, String>>> runningConditionData = ElasticSearchTrend.getRunningConditionTable(indexer, params, return_value);

        // query reports its count through index 0 of this list, which is read back below; seeding
        // it with 0L keeps get(0) valid even if nothing is written.
        List<Long> countList = new ArrayList<Long>();
        countList.add(0L);
        Map<String, List<Map<String, String>>> dataFromMonitorLog = ElasticSearchTrend.query(indexer, params, detailmap, return_value, countList);
        count += countList.get(0);

        // Only ids that the monitor-log query put into detailmap get a report, so get on the other
        // two maps may return null for an id.
        Set<String> idSet = detailmap.keySet();
        for (String id : idSet) {
            DetailBean detail = new DetailBean();
            detail.setDetail(detailmap.get(id));
            details.add(detail);
            ReturnValueBean.report rp = new ReturnValueBean.report();
            rp.setDetail(detail.getDetail());
            ElasticSearchTrend.getState(rp, runningConditionData.get(id));
            ElasticSearchTrend.getReturnValue(rp, dataFromMonitorLog.get(id), detail);
            // A TreeMap with natural ordering rejects null keys, so a null id is stored under the
            // empty string.
            multi.put(id == null ? "" : id, rp);
            ElasticSearchReportData.fillNullReportObject(rp);
        }

        mmb.setMulti(multi);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("monitorcount", count + "");
        map.put("report", mmb.getMulti());
        return JSONObject.toJSONString(map);
    }

}
