/*
 * Builds the JSON for an error report. ElasticSearchState.getStatusReportData supplies status
 * records grouped by id. For each id, every record that is not good is copied into a RecoredBean
 * by matching its keys against the ElasticSearchState.cols names. ElasticSearchTrend.getState then
 * derives the state from the full record list, and the filtered list replaces the state's records.
 * fillNullReportObject runs before each state is stored under its id in a sorted map, and that map
 * is serialized.
 */
package com.obmero.ecc.report.elasticsearch;

import Siteview.Api.ISiteviewApi;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.CollectionStateBean;
import com.obmero.ecc.report.bean.RecoredBean;
import com.obmero.ecc.report.bean.ReturnValueBean;
import com.obmero.ecc.report.bean.StateBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ElasticSearchError {
    public static String getJsonForTrendReport(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params, ISiteviewApi api) throws Exception {
        CollectionStateBean mmb = new CollectionStateBean();
        Map<String, StateBean> multi = new TreeMap<String, StateBean>();
        Map<String, List<Map<String, String>>> recordsById = ElasticSearchState.getStatusReportData(indexer, params, null, null, true, null, api);
        Set<String> idSet = recordsById.keySet();
        for (String id : idSet) {
            List<Map<String, String>> records = recordsById.get(id);
            ReturnValueBean.report rp = new ReturnValueBean.report();
            List<RecoredBean> abnormalRecords = new ArrayList<RecoredBean>();
            if (records != null && records.size() > 0) {

                for (Map<String, String> map : records) {
                    // Records with no "type" key or type "good" are skipped, so abnormalRecords
                    // holds only abnormal periods.
                    if (map.get("type") != null && !map.get("type").equals("good")) {

                        RecoredBean rb = new RecoredBean();
                        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Keys are matched against cols by position: 0 begin, 1 end, 2 type, 3
                            // times, 4 duration, 5 current value. A key that matches none of them
                            // is dropped.
                            if (key.equals(ElasticSearchState.cols.get(0))) {
                                rb.setBegin(value);
                            } else if (key.equals(ElasticSearchState.cols.get(1))) {
                                rb.setEnd(value);
                            } else if (key.equals(ElasticSearchState.cols.get(4))) {
                                rb.setDuration(value);
                            } else if (key.equals(ElasticSearchState.cols.get(3))) {
                                rb.setTimes(value);
                            } else if (key.equals(ElasticSearchState.cols.get(2))) {
                                rb.setType(value);
                            } else if (key.equals(ElasticSearchState.cols.get(5))) {
                                rb.setCurrent_value(value);
                            }

                        }
                        abnormalRecords.add(rb);

                    }
                }
            }

            // getState receives the unfiltered list, good records included; only the list attached
            // afterwards is filtered.
            ElasticSearchTrend.getState(rp, records);
            // When records is empty or null the state keeps whatever getState set; the filtered
            // list is attached only when there was input.
            if (records != null && records.size() > 0) {

                rp.getState().setRecored(abnormalRecords);
            }

            ElasticSearchReportData.fillNullReportObject(rp);

            // A null id is stored under the empty string, since a TreeMap with natural ordering
            // rejects null keys.
            multi.put(id == null ? "" : id, rp.getState());

        }
        mmb.setMulti(multi);

        // Only the per-id state map is serialized, not the CollectionStateBean that wraps it.
        return JSONObject.toJSONString(mmb.getMulti());

    }


}
