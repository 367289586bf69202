/*
 * Builds a report on one monitor's log documents in Elasticsearch for a BEGIN to END window.
 * getStatus counts documents per MonitorStatus with a terms aggregation. query reads the
 * time-sorted hits and fills caller-owned collections: int values per entry, and one combined
 * message per timestamp. It also appends per-status counts to the status list and returns max, min
 * and average rows for each entry from a date-range aggregation. getJson runs query, puts the
 * filled collections into a TwoHoursReportBean and serializes it with fastjson, so the caller's
 * maps and lists are changed in place.
 */
package com.obmero.ecc.report.elasticsearch;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.TwoHoursReportBean;
import com.obmero.utils.date.DateUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.range.ParsedDateRange;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.aggregations.metrics.ParsedTopHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class TwohoursReport {
    /**
     * Returns four count strings in the order good, warning, error, disabled. For example, buckets
     * good=7 and error=2 give ["7","0","2","0"]. Status names match case-insensitively, and each
     * match overwrites its slot instead of adding to it. An IOException from the search propagates
     * to the caller.
     */
    public static List<String> getStatus(ElasticSearchIndexerImpl indexer,Map<ReportParam, String> params) throws IOException {
        List<String> statuslist = new ArrayList<String>();
        SearchRequest searchRequest = new SearchRequest(ElasticSearchIndexerImpl
                .getItossIndicesFromDate(params.get(ReportParam.BEGIN),params.get(ReportParam.END)));
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        // The time range is part of the query, so the status counts cover only BEGIN to END.
        sourceBuilder.query(QueryBuilders.boolQuery().must(QueryBuilders.matchQuery("MonitorId", params.get(ReportParam.MOID)))
                .filter(QueryBuilders.rangeQuery("LogTime").from(params.get(ReportParam.BEGIN)).to(params.get(ReportParam.END))));
        sourceBuilder.aggregation(AggregationBuilders.terms("MonitorStatus").field("MonitorStatus"));
        searchRequest.source(sourceBuilder);
        SearchResponse searchResponse = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
        Map<String, Aggregation> aggMap = searchResponse.getAggregations().asMap();
        ParsedStringTerms statusTerms = (ParsedStringTerms) aggMap.get("MonitorStatus");
        Iterator<? extends Terms.Bucket> statusBucketIt = statusTerms.getBuckets().iterator();
        // Slot 0 sums every bucket, slot 1 is good, 2 is disabled, 3 is warning and 4 is error;
        // the list below reorders these slots.
        int[] counts = new int[5];
        while (statusBucketIt.hasNext()) {
            Terms.Bucket statusBucket = statusBucketIt.next();
            String status = statusBucket.getKeyAsString();
            int docCount = (int) statusBucket.getDocCount();
            counts[0] += docCount;
            if (status.equalsIgnoreCase("good")) {
                counts[1] = docCount;
            }else if(status.equalsIgnoreCase("disabled")){
            	counts[2] = docCount;
            }
            if (status.equalsIgnoreCase("warning")) {
                counts[3] = docCount;
            }
            if (status.equalsIgnoreCase("error")) {
                counts[4] = docCount;
            }
        }
    	statuslist.add(new StringBuilder().append(counts[1]).toString());
        statuslist.add(new StringBuilder().append(counts[3]).toString());
        statuslist.add(new StringBuilder().append(counts[4]).toString());
        statuslist.add(new StringBuilder().append(counts[2]).toString());
        return statuslist;
    }

    /**
     * Fills valuesByEntry and messageMap from the hits, appends four status counts to statuslist,
     * and returns one statistics row per distinct entry; search failures yield an empty row list.
     */
    public static List<Map<String, String>> query(ElasticSearchIndexerImpl indexer,Map<ReportParam, String> params,Map<String, List<String>> valuesByEntry, Map<String, StringBuilder> messageMap, List<String> statuslist) {
        DecimalFormat df = new DecimalFormat("#0.00");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] indices = ElasticSearchIndexerImpl.getItossIndicesFromDate(params.get(ReportParam.BEGIN), params.get(ReportParam.END));
        // When the date resolver returns only the plain "itoss" name, an index named "itoss_" plus
        // today's formatted date is created before searching.
        if (indices.length == 1 && indices[0].equals("itoss")) {
			String index = new StringBuilder("itoss_").append(DateUtils.formatYMDDate(new Date())).toString();
			ElasticSearchIndexerImpl.createIndex(index);
		}
        TermsAggregationBuilder aggregation=AggregationBuilders.terms("aggs").field("MonitorEntry");
        SearchRequest searchRequest = new SearchRequest(indices);
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        // Only MonitorId is in the query; the LogTime window is a post filter, which limits the
        // hits but not the aggregations, so the date-range aggregation repeats the window itself.
        sourceBuilder.query(QueryBuilders.matchQuery("MonitorId", params.get(ReportParam.MOID)));
        sourceBuilder.postFilter(QueryBuilders.rangeQuery("LogTime").from(params.get(ReportParam.BEGIN)).to(params.get(ReportParam.END)));
        // Builds one date-range bucket for BEGIN to END, split by MonitorEntry terms, each term
        // holding one top hit plus max, avg and min of MonitorIntValue.
        sourceBuilder.aggregation(AggregationBuilders
				.dateRange("agg").field("LogTime")
				.addRange(params.get(ReportParam.BEGIN), params.get(ReportParam.END))
				.subAggregation(aggregation.subAggregation(AggregationBuilders.topHits("MonitorEntry"))
						.subAggregation(AggregationBuilders.max("max_MonitorIntValue").field("MonitorIntValue"))
						.subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("MonitorIntValue"))
						.subAggregation(AggregationBuilders.min("min_MonitorIntValue").field("MonitorIntValue"))));
        // Ascending LogTime keeps each value list in valuesByEntry, and the messageMap insertion order,
        // chronological.
        sourceBuilder.sort(SortBuilders.fieldSort("LogTime").unmappedType("date").order(SortOrder.ASC));
        sourceBuilder.from(0);
        // At most 10000 hits are read. Later documents in the window do not reach valuesByEntry or
        // messageMap.
        sourceBuilder.size(10000);
        sourceBuilder.explain(true);
        searchRequest.source(sourceBuilder);
        try {
            SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
            // Slots are good, warning, error, disabled, which is the same order getStatus returns.
            int[] count = new int[4];
            List<String> entries = new ArrayList<String>();
            SearchHit[] hits = response.getHits().getHits();
            // Shard failures are only printed; the hits and aggregations from the shards that
            // answered are still used.
            if (response.getFailedShards() >= 1) {
            	ShardSearchFailure[] failures = response.getShardFailures();
                for (ShardSearchFailure failure : failures) {
                    System.out.println(failure.reason());
                }
            }
            // Each hit must carry MonitorEntry, MonitorIntValue, MonitorStatus, LogTime,
            // IsReturnInt and MonitorStringValue, or toString or the Boolean unboxing throws
            // NullPointerException, which is not caught.
            for (int i = 0; i < hits.length; i++) {
                Map<String, Object> result = hits[i].getSourceAsMap();
                String key = result.get("MonitorEntry").toString();
                if(!entries.contains(key)){
                	entries.add(key);
                }
                String value = result.get("MonitorIntValue").toString();
                String status = result.get("MonitorStatus").toString();
                String logtime = result.get("LogTime").toString();
                // The time is reformatted to second precision, so hits logged in the same second
                // share one messageMap key.
                logtime = simp.format(ElasticSearchReportData.getTime(logtime));
                boolean isReturnInt = (Boolean) result.get("IsReturnInt");
                String monitorStringValue = result.get("MonitorStringValue").toString();
                // Only int-returning hits are stored, each as "value$time", for example "42$"
                // followed by the formatted time.
                if (isReturnInt) {
                	List<String> values=valuesByEntry.get(key);
                	if(values==null){
                		values=new ArrayList<String>();
                	}
                    values.add(new StringBuilder().append(value).append("$").append(logtime).toString());
                    valuesByEntry.put(key, values);
                }
                
                // The first hit for a timestamp starts the message with "status$" and counts that
                // status once. Later hits at the same time only add entries, so count tallies
                // timestamps, not hits.
                StringBuilder message = messageMap.get(logtime);
                if (message == null) {
                    message  = new StringBuilder();
                    message.append(new StringBuilder().append(status).append("$").toString() );
                    if (status.equalsIgnoreCase("good")) {
                        count[0]++;
                    } else if (status.equalsIgnoreCase("warning")) {
                        count[1]++;
                    }else if (status.equalsIgnoreCase("error")) {
                        count[2]++;
                    } else if (status.equalsIgnoreCase("disabled")) {
                        count[3]++;
                    }
                }
                // A comma separates entries, except straight after the "status$" prefix. For
                // example, hits cpu=42 (good) and mem=80 in one second give "good$cpu=42,mem=80".
                if (message!=null&&message.length() > 0 &&message.charAt(message.length()-1) != '$' ) {
                	message.append(",");
                }
                if (isReturnInt) {
                    message.append(new StringBuilder().append(key).append("=").append(value) .toString());
                } else {
                   message.append(new StringBuilder().append(key).append("=") .append(monitorStringValue).toString());
                }
                // Stores the builder the first time a timestamp is seen; for later hits it puts
                // back the same object.
                messageMap.put(logtime, message);
			}

            List<Aggregation> aggs=null;
            Map<String, Aggregation> aggMap = response.getAggregations().asMap();
            ParsedDateRange range=(ParsedDateRange) aggMap.get("agg");
            // The range aggregation has exactly one range, so its first bucket is the BEGIN to END
            // bucket.
            Range.Bucket rangeBucket=range.getBuckets().get(0);
            aggs=rangeBucket.getAggregations().asList();
            if(aggs.size()>0){
            	// The terms aggregation is assumed to be the first sub-aggregation of the range
            	// bucket.
            	ParsedStringTerms entryTerms = (ParsedStringTerms)aggs.get(0);
                List<? extends Terms.Bucket> entryBuckets = entryTerms.getBuckets();
                Map<String, Map<String, String>> keys = new TreeMap<String, Map<String, String>>();
                for (Terms.Bucket bucket : entryBuckets) {
                    Map<String, String> map = new TreeMap<String, String>();
                    String entry=bucket.getKeyAsString().toUpperCase();
                    ParsedTopHits topHits=bucket.getAggregations().get("MonitorEntry");
                    // The row's entry name is taken from the source of the bucket's first top hit,
                    // which replaces the uppercased bucket key.
                    entry=topHits.getHits().getAt(0).getSourceAsMap().get("MonitorEntry").toString();
                    // The entry name from the top hit is replaced by its "(%)" form only when the
                    // hits contain just that suffixed name, so the row matches the keys used in
                    // the valuesByEntry map.
                    if(!entries.contains(entry)&&entries.contains(new StringBuilder().append(entry).append("(%)").toString())){
                    	entry=new StringBuilder().append(entry).append("(%)").toString();
                    }
                    map.put("MonitorEntry", entry);
                    // keys records entries already output, so a second bucket resolving to the
                    // same entry name is skipped and the first row wins.
                    if (keys.get(entry)!= null) {
                        continue;
                    }
                    Max max = bucket.getAggregations().get("max_MonitorIntValue");
                    // Statistics use the "#0.00" format, so a value such as 3.5 becomes "3.50".
                    map.put("max", df.format(max.getValue()));
                    Min min = bucket.getAggregations().get("min_MonitorIntValue");
                    map.put("min", df.format(min.getValue()));
                    Avg avg = bucket.getAggregations().get("avg_MonitorIntValue");
                    map.put("avg", df.format(avg.getValue()));
                    map.put("MonitorId", params.get(ReportParam.MOID));
                    keys.put(entry, map);
                    list.add(map);
                }
            	
            }
            // Appends the four counts after anything already in statuslist, in the order good,
            // warning, error, disabled.
            for (int c : count) {
                statuslist.add(new StringBuilder().append(c).toString());
            }
           
        } catch (IOException e) {
            // The search is the only call that throws IOException, so on failure nothing has been
            // filled, statuslist is unchanged and the returned list is empty.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * returnMap is the valuesByEntry map that query fills. The returned rows are appended to
     * returnValue, and all four collections are serialized after query has mutated them.
     */
    public static String getJson(ElasticSearchIndexerImpl indexer,Map<ReportParam, String> params, List<String> statusList,Map<String, StringBuilder> messageMap, Map<String, List<String>> returnMap,List<Map<String, String>> returnValue) {
        returnValue.addAll(query(indexer,params, returnMap, messageMap,statusList));
        TwoHoursReportBean thrp = new TwoHoursReportBean();
        thrp.setListstatus(statusList);
        thrp.setMessageMap(messageMap);
        thrp.setReturnMap(returnMap);
        thrp.setReturnvalue(returnValue);
      
        return JSONObject.toJSONString(thrp);
    }
}
