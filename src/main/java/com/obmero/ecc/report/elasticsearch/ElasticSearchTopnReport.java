/*
 * Builds a top-N comparison of several monitors for one monitor entry over a LogTime range and
 * returns it as JSON. One search does two jobs. Its aggregation gives each monitor's max, min and
 * average, ordered by the figure chosen in TAKE. Its few newest hits supply time-stamped current
 * values. The results fill one TopNBean per upper-cased monitor id in an ordered map. Ids with no
 * data get zero beans. Ids that have figures but no hit get their average as the only current
 * value.
 */
package com.obmero.ecc.report.elasticsearch;

import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.SubReturnValueBean;
import com.obmero.ecc.report.bean.TopNBean;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.range.ParsedDateRange;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchTopnReport{

     public static String getJsonForTopn(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params) throws IOException {

    	// TAKE "MAX" or "MIN" orders by that figure, any other value by the average.
    	String orderAggregation=params.get(ReportParam.TAKE).equals("MAX")?"max_MonitorIntValue":params.get(ReportParam.TAKE).equals("MIN")?"min_MonitorIntValue":"avg_MonitorIntValue";
    	// Any ORDER other than "DESC", including an empty one, sorts ascending.
    	boolean isasc=params.get(ReportParam.ORDER).equals("DESC")?false:true;   	
		// The comma-separated id list also sets how many term buckets and how many hits are
		// returned.
		String[] monitorIds = params.get(ReportParam.MUTI_MOID).split(",");		
		BoolQueryBuilder bqb = QueryBuilders.boolQuery();
		// A document must have the requested entry and, through minimumShouldMatch(1), at least
		// one of the listed ids.
		bqb.must(QueryBuilders.matchQuery("MonitorEntry", params.get(ReportParam.RETURNNAME)));
		for (String s : monitorIds) {
			bqb.should(QueryBuilders.matchQuery("MonitorId", s));
		}
		bqb.minimumShouldMatch(1);

		SearchRequest searchRequest = new SearchRequest();
		searchRequest.indices(
				ElasticSearchIndexerImpl.getItossIndicesFromDate(params.get(ReportParam.BEGIN), params.get(ReportParam.END)));
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		sourceBuilder.query(bqb);
		// The post filter narrows only the hits; the aggregation below applies its own date range
		// on LogTime.
		sourceBuilder.postFilter(
				QueryBuilders.rangeQuery("LogTime").from(params.get(ReportParam.BEGIN)).to(params.get(ReportParam.END)));
		// One date range bucket holds a terms aggregation. It is keyed by MonitorId, because the
		// second field() call replaces the first. Buckets are ordered by the chosen metric, and
		// there are as many as there are ids.
		sourceBuilder.aggregation(AggregationBuilders.dateRange("agg").field("LogTime")
				.addRange(params.get(ReportParam.BEGIN), params.get(ReportParam.END))
				.subAggregation(AggregationBuilders.terms("aggs").field("MonitorEntry").field("MonitorId")
						.subAggregation(AggregationBuilders.max("max_MonitorIntValue").field("MonitorIntValue"))
						.subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("MonitorIntValue"))
						.subAggregation(AggregationBuilders.min("min_MonitorIntValue").field("MonitorIntValue"))
						.order(BucketOrder.aggregation(orderAggregation, isasc)).size(monitorIds.length)));
		// Hits are newest first and capped at the id count. For example, three ids give the three
		// newest documents overall, not one per id.
		sourceBuilder.sort(SortBuilders.fieldSort("LogTime").unmappedType("date").order(SortOrder.DESC));
		
        sourceBuilder.size(monitorIds.length);
		sourceBuilder.explain(true);
		searchRequest.source(sourceBuilder);
		SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
		Map<String, Aggregation> aggMap = response.getAggregations().asMap();
    
		ParsedDateRange range = (ParsedDateRange) aggMap.get("agg");
		// Only one range was added, so bucket 0 is the whole period.
		Range.Bucket rangeBucket = range.getBuckets().get(0);
		// "aggs" is the range bucket's only sub-aggregation, so index 0 is the per-monitor terms
		// result.
		ParsedStringTerms monitorTerms = (ParsedStringTerms) rangeBucket.getAggregations().asList().get(0);
		List<? extends Terms.Bucket> buckets = monitorTerms.getBuckets();
		// Insertion order is kept. The buckets come first, in chosen-metric order, then ids
		// without data in list order, and the JSON is written in that order.
		Map<String, TopNBean> multi = new LinkedHashMap<String, TopNBean>();
		TopNBean topn = null;
		for (Terms.Bucket monitorBucket : buckets) {
			topn = new TopNBean();
			SubReturnValueBean subReturnValueBean = new SubReturnValueBean();
			Map<String, String> current_value = new TreeMap<String, String>();
			Map<String, SubReturnValueBean> return_value = new TreeMap<String, SubReturnValueBean>();
			topn.setImportant(params.get(ReportParam.RETURNNAME));
			// Keys are upper-cased, and so are the ids in the lookups below.
			String bucketKey = monitorBucket.getKeyAsString().toUpperCase();
			Max max = monitorBucket.getAggregations().get("max_MonitorIntValue");
			subReturnValueBean.setMax(max.getValueAsString());
			Min min = monitorBucket.getAggregations().get("min_MonitorIntValue");
			subReturnValueBean.setMin(min.getValueAsString());
			Avg avg = monitorBucket.getAggregations().get("avg_MonitorIntValue");
			subReturnValueBean.setAvg(avg.getValueAsString());
			// The bean's current value is set to the average, not to a latest reading.
			subReturnValueBean.setCurrent_value(avg.getValueAsString());
			return_value.put(params.get(ReportParam.RETURNNAME), subReturnValueBean);
			topn.setCurrent_value(current_value);
			topn.setReturn_value(return_value);
			multi.put(bucketKey, topn);
		}
	
		// Ids with no bucket get zero figures and one current_value entry, keyed by the current
		// Date's string form.
		for (String s : monitorIds) {
			if (multi.get(s.toUpperCase()) == null) {
				topn = new TopNBean();
				SubReturnValueBean subReturnValueBean = new SubReturnValueBean();
				Map<String, String> current_value = new TreeMap<String, String>();
				Map<String, SubReturnValueBean> return_value = new TreeMap<String, SubReturnValueBean>();
				topn.setImportant(params.get(ReportParam.RETURNNAME));
				subReturnValueBean.setMax("0");
				subReturnValueBean.setMin("0");
				current_value.put(new Date().toString(), params.get(ReportParam.RETURNNAME) + "=0");
				subReturnValueBean.setAvg("0");
				subReturnValueBean.setCurrent_value("0");
				return_value.put(params.get(ReportParam.RETURNNAME), subReturnValueBean);
				topn.setCurrent_value(current_value);
				topn.setReturn_value(return_value);
				multi.put(s.toUpperCase(), topn);
			}

		}
		// Each hit adds a TreeMap entry keyed by its LogTime string, so hits with the same time
		// overwrite each other. IsReturnInt picks the int value or the string value; for example,
		// a RETURNNAME of CPU with value 42 gives "CPU=42".
		SearchHit[] hits = response.getHits().getHits();
		for (SearchHit hit : hits) {
			Map<String, Object> result = hit.getSourceAsMap();
			String id = result.get("MonitorId").toString();
			String intvalue = result.get("MonitorIntValue").toString();
			String logtime = result.get("LogTime").toString();
			String stringvalue = result.get("MonitorStringValue").toString();
			boolean ismain = (Boolean) result.get("IsReturnInt");
			topn = multi.get(id.toUpperCase());
			Map<String, String> current_value = topn.getCurrent_value();
			if (ismain) {
				current_value.put(logtime, params.get(ReportParam.RETURNNAME) + "=" + intvalue);
			}else {
				current_value.put(logtime, params.get(ReportParam.RETURNNAME) + "=" +stringvalue);
			}
		}

		// An id that has a bucket but none of the newest hits gets one "dd" entry with its
		// average, for example "CPU=37.5". Ids filled at the zero step already have an entry and
		// are skipped.
		for (String id : monitorIds) {
			topn = multi.get(id.toUpperCase());
			Map<String, String> current_value = topn.getCurrent_value();
			if (current_value.size()==0) {
				current_value.put("dd", params.get(ReportParam.RETURNNAME) + "=" +topn.getReturn_value().get(params.get(ReportParam.RETURNNAME)).getAvg());
			}
		}
		// The ordered map is serialized with json-lib's JSONArray.
		return JSONArray.fromObject(multi).toString();
	}
}
