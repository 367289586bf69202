/*
 * Elasticsearch-backed implementation of the report interface. getReportForJson sends each report
 * kind to its static builder with one shared indexer, and the log and syslog methods delegate the
 * same way. Static helpers parse UTC timestamps, turn two timestamps into a day/hour/minute
 * duration string, and fill null or blank parts of a report bean with empty or "0" defaults.
 */
package com.obmero.ecc.report.elasticsearch;

import Siteview.Api.ISiteviewApi;
import Siteview.Convert;
import Siteview.SiteviewException;

import com.obmero.ecc.annotation.Report;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.inter.ReportInte;
import com.obmero.ecc.report.bean.RecoredBean;
import com.obmero.ecc.report.bean.ReturnValueBean;
import com.obmero.ecc.report.bean.StateBean;
import com.obmero.ecc.report.bean.SubReturnValueBean;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.ElasticsearchException;

public class ElasticSearchReportData implements ReportInte{
	public static final  String DAY = "day";
	public static final  String HOUR="hour";
	public static final  String MINUTES="minutes";
	
	/**
	 * Fetched once per instance and passed to every builder, so all reports from this object use
	 * the same client.
	 */
	ElasticSearchIndexerImpl indexer = ElasticSearchIndexerImpl.getIndexImpl();
	
	/**
	 * A report kind not handled below, or any exception from a builder, results in null after the
	 * stack trace is printed.
	 */
	public String getReportForJson(Report report, Map<ReportParam, String> params,ISiteviewApi api){
		try {
			if(report.equals(Report.STATE)){
				return ElasticSearchState.getJsonForTrendReport(indexer,params, api);
			}else if(report.equals(Report.COMPARE)){
				return ElasticSearchCompare.getJsonForTrendReport(indexer,params);
			}else if(report.equals(Report.ERROR)){
				return ElasticSearchError.getJsonForTrendReport(indexer,params, api);
			}else if(report.equals(Report.TREND)){
				return  ElasticSearchTrend.getJsonForTrendReport(indexer,params);
			}else if(report.equals(Report.STATISTICS)){
				return ElasticSearchStatistics.getJsonForTrendReport(indexer, params, api);
			}else if(report.equals(Report.TOPN)) {
				return ElasticSearchTopnReport.getJsonForTopn(indexer, params);
			}else if(report.equals(Report.INSPECTION)) {
				return ElasticSearchInspection.getJsonForInspectionReport(indexer, params);
			}else if(report.equals(Report.VLAN)) {
				return ElasticSearchVLAN.getJsonForTrendReport(indexer, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always returns null.
	 */
	public Map<String, String> checkParam(Report report, Map<ReportParam, String> params) {
		
		return null;
	}
	
	
	public static void main(String[] args) throws  ElasticsearchException, ParseException {
	}
	
	/**
	 * Parses the millisecond, literal 'T' and 'Z' form in UTC. An unparseable string yields the
	 * current time instead of an exception.
	 */
	public static Date getTime(String time){
		TimeZone utc = TimeZone.getTimeZone("UTC");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(utc);
		Date date;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}
	
	
	/**
	 * Cuts each value at its first '.', which drops any fractional seconds, and converts both with
	 * Convert.ToDateTime. It then formats the whole-second difference. For example, 93784 seconds
	 * gives "1day2hour3minutes": 93784/86400=1, 7384/3600=2, 184/60=3.
	 */
	public static String getTime(String start,String end){
		String duration=null;
		if(start.contains(".")){
			start = start.substring(0,start.indexOf("."));
		}
		if(end.contains(".")){
			end = end.substring(0,end.indexOf("."));
		}
		try {
			Date startDate = Convert.ToDateTime(start);
			Date endDate = Convert.ToDateTime(end);
			long seconds = (endDate.getTime()-startDate.getTime())/1000;
			if(seconds/(24*3600)>0){ //天
				duration = (seconds/(24*3600))+DAY;
				duration += (seconds%(24*3600)/3600)+HOUR;
				duration += (seconds%(24*3600)%3600/60)+MINUTES;
			}else if(seconds/(3600)>0){//时
				duration =(seconds%(24*3600)/3600)+HOUR;
				duration += (seconds%(24*3600)%3600/60)+MINUTES;
			}else{
				// Under an hour the leftover seconds are truncated, so 59 seconds gives "0minutes"
				// and a negative 120 gives "-2minutes".
				duration = seconds/60+MINUTES;
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		return duration;
		
	}
	
	/**
	 * Replaces null detail and return-value maps with empty TreeMaps and a null state with a new
	 * StateBean. It also replaces a null record list with an empty list and each blank percentage
	 * with "0", so code reading the bean afterwards meets no nulls there.
	 */
	public static void fillNullReportObject(ReturnValueBean.report rp) throws Exception{
		try {
			Map<String,String> detail = rp.getDetail();
			Map<String,SubReturnValueBean> return_value = rp.getReturn_value();
			StateBean state=rp.getState();
			if(detail==null){
				rp.setDetail(new TreeMap<String,String>());
			}
			if(return_value==null){
				rp.setReturn_value(new TreeMap<String,SubReturnValueBean>());
			}
			if(state==null){
				rp.setState(new StateBean());
				if(rp.getState().getRecored()==null){
					rp.getState().setRecored(new ArrayList<RecoredBean>());
				}
			}
			// Also covers a state that already existed but had no record list.
			if(null != rp.getState() && null == rp.getState().getRecored()){
				rp.getState().setRecored(new ArrayList<RecoredBean>());
			}
			if(null != rp.getState()){
				if(StringUtils.isBlank(rp.getState().getPercent_count())){
					rp.getState().setPercent_count("0");
				}
				if(StringUtils.isBlank(rp.getState().getPercent_disabled())){
					rp.getState().setPercent_disabled("0");
				}
				if(StringUtils.isBlank(rp.getState().getPercent_error())){
					rp.getState().setPercent_error("0");
				}
				if(StringUtils.isBlank(rp.getState().getPercent_good())){
					rp.getState().setPercent_good("0");
				}
				if(StringUtils.isBlank(rp.getState().getPercent_warning())){
					rp.getState().setPercent_warning("0");
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String getTwohoursReport(Map<ReportParam, String> map,ISiteviewApi api, List<String> statusList,Map<String, StringBuilder> messageMap, Map<String, List<String>> returnMap, List<Map<String,String>> returnValue) {
		// Results come back only through the passed-in collections; the return value is always
		// null.
		TwohoursReport.getJson(indexer,map,statusList,messageMap,returnMap,returnValue);
		return null;
	}

	public void getAlarmLog(Map<String, String> map, ISiteviewApi api,List<String[]> returnvalue) {
		ElasticSearchGetAlarmLog.getAlarmLog(indexer,map,returnvalue);
	}

	public long getAlarmLogPage(Map<String, String> map, ISiteviewApi api,List<Map<String, String>> returnvalue) {
		return ElasticSearchGetAlarmLog.getAlarmLogPage(indexer,map,returnvalue,api);
	}

	public void getStaticSyslog(Map<String, Integer> levels,List<String> ips,ISiteviewApi api) {
		ElasticSearchSyslog.getStaticSysLog(indexer, levels, ips);
	}

	public String getSyslog(Map<String, String> map, List<String[]> logs,ISiteviewApi api) {
		try {
			// An Elasticsearch, parse or I/O failure prints the trace, and the method returns "0".
			return ElasticSearchSyslog.getSysLog(indexer,map,logs);
		} catch (ElasticsearchException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public int deleteLog(Map<String, String> map,ISiteviewApi api) {
		// Returns 0 and touches no data.
		return 0;
	}

	
}
