/*
 * Reads alarm-log documents from indices chosen by a date range. getSearchRequestBuilder turns a
 * string parameter map into one paged, sorted search request, which both getAlarmLog and
 * getAlarmLogPage run. getAlarmLog filters the hits again by exact alarm name, returns 16-column
 * string rows and writes the scroll id and total back into the same map. getAlarmLogPage returns
 * keyed rows with localized alarm fields plus the total hit count.
 */
package com.obmero.ecc.report.elasticsearch;

import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.monitor.nls.EccMessage;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.international.InternationalUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchGetAlarmLog {

	public static void getAlarmLog(ElasticSearchIndexerImpl indexer,Map<String, String> map, List<String[]> returnvalue){
        long num=0;
        SearchRequest searchRequest=null;
        SearchResponse response=null;
        // When the client is not connected, nothing is queried and neither ScrollId nor num is
        // written to the map.
        if(ElasticSearchIndexerImpl.isconnected()){
           searchRequest = getSearchRequestBuilder(indexer,map);
           try {
               response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
               map.put("ScrollId", response.getScrollId());
               num=response.getHits().getTotalHits().value;
               
           } catch (ElasticsearchStatusException e) {
               e.printStackTrace();
           } catch (IOException e) {
               e.printStackTrace();
           }
           
           // A match query compares analyzed terms rather than whole names, so addAlarmLogData
           // keeps only hits whose AlarmName equals one of the listed names exactly.
           String name=map.get("AlarmName");
           
           if(response!=null){
               for(SearchHit hit:response.getHits().getHits()){
                   addAlarmLogData(hit,returnvalue,name);
               }
           }
           // num is the total hit count, which can exceed the rows added here because of paging
           // and the exact-name filter.
           map.put("num",num+"");
           
        }
   }
   
   public static void addAlarmLogData(SearchHit hit,List<String[]> returnvalue,String name){
       // Columns: 0 status, 1 formatted time, 2 name, 3 server address, 4 monitor name, 5 to 9
       // email, SMS, Wechar, sound and script, 10 value, 11 type, 12 monitor id, 13 chatroom, 14
       // equipment id, 15 http.
       String[] row=new String[16];
       Map<String, Object> source=hit.getSourceAsMap();
       boolean matched=false;
       
       if(name!=null){
           
           // A limit of -1 keeps empty entries, so "a," yields an empty name that matches only an
           // empty AlarmName.
           String[] names=name.split(",",-1);
           for(String n:names){
               if(n.equals(source.get("AlarmName").toString())){
                   matched=true;
                   break;
               }
           }
       }else{
           matched=true;
       }
       if(!matched){
           return;
       }
       
       // Each field read here must be present except AlarmChatroom and AlarmHttp, which default to
       // an empty string.
       row[0]=source.get("AlarmStatus").toString();
       row[1]=DateUtils.formatDefaultDate(ElasticSearchReportData.getTime(source.get("AlarmTime").toString()));
       row[2]=source.get("AlarmName").toString();
       row[3]=source.get("ServerAddress").toString();
       row[4]=source.get("MonitorName").toString();
       row[5]=(source.get("AlarmEmail").toString());
       row[6]=source.get("AlarmSMS").toString();
       row[7]=(source.get("AlarmWechar").toString());
       row[8]=(source.get("AlarmSound").toString());
       row[9]=(source.get("AlarmScript").toString());
       row[10]=source.get("MonitorValue").toString();
       row[11]=source.get("MonitorType").toString();
       row[12]=source.get("MonitorId").toString();
       row[13]=source.get("AlarmChatroom")==null?"":source.get("AlarmChatroom").toString();
       row[14]=source.get("EquipmentId").toString();
       row[15]=source.get("AlarmHttp")==null?"":source.get("AlarmHttp").toString();
       returnvalue.add(row);
   }
   
   public static long getAlarmLogPage(ElasticSearchIndexerImpl indexer,Map<String, String> map, List<Map<String,String>> returnvalue,ISiteviewApi api) {
       SimpleDateFormat simp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       SearchRequest searchRequest;
       SearchResponse response;
       Map<String, String> row;
       long count=0;
       
       // There is no connection check and no exact-name filtering here. If the search throws
       // IOException, the trace is printed and 0 is returned with no rows.
       try {
           searchRequest = getSearchRequestBuilder(indexer,map);
           response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
           count=response.getHits().getTotalHits().value;
           for(SearchHit hit:response.getHits().getHits()){
               Map<String, Object> source=hit.getSourceAsMap();
               row=new HashMap<String,String>();
            	 row.put("alarmStatus", source.get("AlarmStatus").toString());
            	 row.put("alarmTime", simp.format(ElasticSearchReportData.getTime(source.get("AlarmTime").toString())));
            	 row.put("alarmName", (source.get("AlarmName").toString()));
            	 row.put("serverAddress", source.get("ServerAddress").toString());
            	 row.put("monitorName", source.get("MonitorName").toString());
            	 row.put("alarmEmail", EccMessage.getReturnValue(source.get("AlarmEmail").toString(),api.get_Locale()));
            	 row.put("alarmSMS", EccMessage.getReturnValue(source.get("AlarmSMS").toString(),api.get_Locale()));
            	 row.put("alarmWechar", EccMessage.getReturnValue(source.get("AlarmWechar").toString(),api.get_Locale()));
            	 row.put("alarmSound", EccMessage.getReturnValue(source.get("AlarmSound").toString(),api.get_Locale()));
            	 row.put("alarmScript", EccMessage.getReturnValue(source.get("AlarmScript").toString(),api.get_Locale()));
            	 row.put("alarmChatroom", source.get("AlarmChatroom")==null?"":EccMessage.getReturnValue(source.get("AlarmChatroom").toString(),api.get_Locale()));
            	 String value=source.get("MonitorValue").toString();
            	 String type=source.get("MonitorType").toString();
                 String id = source.get("MonitorId").toString();
                 StringBuilder messageSb = new StringBuilder();
                 // The monitor value is built into messageSb by InternationalUtils from id, raw
                 // value and type, rather than copied as stored.
                 InternationalUtils.getReturnValueMessage(api, id, value, type, messageSb, null, false);
                 row.put("monitorValue", messageSb.toString());
            	 row.put("equipmentId", source.get("EquipmentId").toString());
               returnvalue.add(row);
           }
       } catch (IOException e) {
           e.printStackTrace();
       }
       return count;
   }
	
	public static SearchRequest getSearchRequestBuilder(ElasticSearchIndexerImpl indexer,Map<String, String> map){
		SimpleDateFormat simp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // begin and end are replaced by epoch-millisecond strings. If begin fails to parse,
	    // neither is converted. If end fails, only begin is converted.
	    String begin=map.get("begin");
	    String end=map.get("end");
	    try {
	               
	            if(begin!=null){
	                begin=simp.parse(begin).getTime()+"";
	            }
	            if(end!=null){
	                end=simp.parse(end).getTime()+"";
	               }
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	   
	   String sort="AlarmTime";
	   SortOrder sortorder=SortOrder.DESC;
	   
	   // "MonitorName asc" sorts ascending on MonitorName, and any other second word sorts
	   // descending. A value with two or more spaces is kept whole as the field, with descending
	   // order.
	   if(map.get("sort")!=null){
	       sort=map.get("sort");
	       String[] sortArr=sort.split(" ", -1);
	       if(sortArr.length==1){
	           sort=sortArr[0].trim();
	           
	       }
	       if(sortArr.length==2){
	           sort=sortArr[0].trim();
	           String orderBys=sortArr[1].trim();
	           if(orderBys.equalsIgnoreCase("asc")){
	               sortorder=SortOrder.ASC;
	               }else{
	               sortorder=SortOrder.DESC;
	               }
	       }
	       
	   }
	   
	   // By default the first 10000 hits are returned. from and size must be integer text, or
	   // parseInt throws NumberFormatException.
	   int from = 0;
	   int size = 10000;
	   if (map.get("from") != null)
	        from = Integer.parseInt(map.get("from"));
	   if (map.get("to") != null)
	      map.put("preTo", map.get("to"));
	   if (map.get("size") != null)
	        size = Integer.parseInt(map.get("size"));
		BoolQueryBuilder qb = QueryBuilders.boolQuery();
		// Each comma-separated name becomes a should clause in a nested bool used as a must
		// clause, so a hit must match at least one name. EquipmentId works the same way, and both
		// filters must hold when given.
		if (map.get("AlarmName") != null){
			BoolQueryBuilder alarmNameQb = QueryBuilders.boolQuery();
			String[] alarmNames = map.get("AlarmName").split(",", -1);
			for (String s:alarmNames)
			{
				alarmNameQb.should(
	                    QueryBuilders
	                            .matchQuery("AlarmName", s));
	                    }
	            qb.must(alarmNameQb);
		}
		if (map.get("EquipmentId") != null){
			BoolQueryBuilder eqIdQb = QueryBuilders.boolQuery();
			String[] eqIds = map.get("EquipmentId").split(",", -1);
			for (String s:eqIds)
			{
				eqIdQb.should(
	                    QueryBuilders
	                            .matchQuery("EquipmentId", s));
	                    }
	            qb.must(eqIdQb);
		}
	   
	   SearchRequest searchRequest = new SearchRequest(ElasticSearchIndexerImpl.getItossIndicesFromDate(begin, end));
	   SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
	   // Without a name or equipment filter no query is set, so every document in the chosen
	   // indices is matched.
	   if(map.get("EquipmentId")!=null||map.get("AlarmName")!=null){
		   sourceBuilder.query(qb);
	   }
	   // The time range applies only when both bounds are present, and both ends are inclusive.
	   if(begin!=null&&end!=null){
		   sourceBuilder.postFilter(QueryBuilders.rangeQuery("AlarmTime").from(begin).to(end));
	   }
	   // unmappedType("date") lets the sort proceed on indices that lack the field instead of
	   // failing.
	   sourceBuilder.sort(SortBuilders.fieldSort(sort).unmappedType("date").order(sortorder));
	   sourceBuilder.from(from).size(size).explain(true);
	   searchRequest.source(sourceBuilder);
	   return searchRequest;
	}
}
