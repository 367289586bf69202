/*
 * Turns lists of query rows, each a map of column name to string value, into report beans:
 * mergedReportMap picks a branch by bean class and calls getMinMap, which fills a caller-owned
 * ReturnValueBean.report in place. Return-value rows become SubReturnValueBean entries keyed by
 * monitor entry and enriched through getEntryDetails. State rows become a StateBean summary plus
 * RecoredBean history. One instance is handed out through getInstance and keeps no per-call state.
 */
package com.obmero.ecc.report.bean;

import com.obmero.ecc.annotation.ReportParam;
import com.obmero.utils.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class StatisticsReportBean extends ReportBean implements
		ReportBeanInterface {

	private StatisticsReportBean() {
	}

	private static StatisticsReportBean statisticsReportBean = null;

	/**
	 * Creates the instance on the first call and returns the cached field on later calls.
	 */
	public static StatisticsReportBean getInstance() {
		if (statisticsReportBean == null) {
			synchronized (StatisticsReportBean.class) {
				statisticsReportBean = new StatisticsReportBean();
			}

		}
		return statisticsReportBean;
	}

	/**
	 * 判断Map，List，String是否非空
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public boolean isNotNull(Object obj) throws Exception {
		// Returns true only for a non-empty Map or List, or a String that is neither "" nor the
		// literal "null"; a null argument or any other type, such as an Integer, falls through to
		// false.
		try {
			if (obj instanceof Map) {
				if (obj != null && ((Map) obj).size() > 0) {
					return true;
				} else {
					return false;
				}
			}
			if (obj instanceof String) {
				if (obj != null && !((String) obj).equals("")
						&& !((String) obj).equals("null")) {
					return true;
				} else {
					return false;
				}
			}
			if (obj instanceof List) {
				if (obj != null && ((List) obj).size() > 0) {
					return true;
				} else {
					return false;
				}
			}

		} catch (Exception e) {
			throw e;
		}
		return false;
	}

	/**
	 * 解析报表中的每一项参数
	 * 
	 * @param data
	 * @param bean
	 * @param rp
	 * @param imparams
	 * @throws Exception
	 */
	public void getMinMap(List<Map<String, String>> data, ReportBean bean,
			ReturnValueBean.report rp, TreeMap<Integer, String> imparams, boolean isDebug, DetailBean detail)
			throws Exception {
		// Null or empty data leaves rp and imparams untouched.
		if (!isNotNull(data)) {
			return;
		}
		try {
			if (bean instanceof ReturnValueBean) {

				Map<String, SubReturnValueBean> srbMap = new TreeMap<String, SubReturnValueBean>();
				Map<String, String> entryDetails = null;
				// Missing avg, max and min default to "0" and missing text fields to "". Rows are
				// keyed by MonitorEntry in a TreeMap, so a repeated entry name keeps only the
				// later row, and rows without MonitorEntry all share the key "".
				for (Map<String, String> map : data) {
					SubReturnValueBean srvb = new SubReturnValueBean();
					
					srvb.setAvg(map.get("avg") == null ? "0" : map.get("avg"));
					srvb.setCurrent_value(map.get("current_value") == null ? ""
							: map.get("current_value"));
					// Overwritten on every row, so after the loop the RETURNNAME slot holds the
					// last row's entry name.
					imparams.put(
							ReportParam.RETURNNAME.ordinal(),
							map.get("MonitorEntry") == null ? "" : map
									.get("MonitorEntry"));
					//多实例合并时
					entryDetails = getEntryDetails(map.get("MonitorEntry") == null ? "":
						map.get("MonitorEntry"), detail);
					
					// Null when detail is null or holds no map, otherwise a map that may be empty.
					srvb.setDetails(entryDetails);
					srvb.setMax(map.get("max") == null ? "0" : map
							.get("max"));
					srvb.setMax_time(map.get("max_time") == null ? ""
							: map.get("max_time"));
					srvb.setMin(map.get("min") == null ? "0" : map
							.get("min"));
					
					srbMap.put(map.get("MonitorEntry") == null ? "" : map
							.get("MonitorEntry"), srvb);
				}

				ReturnValueBean rvb = new ReturnValueBean();
				rvb.setSrbMap(srbMap);

				// Replaces rp's return values whole instead of merging them with ones set by an
				// earlier call.
				rp.setReturn_value(rvb.getSrbMap());
				
			}
		
			if (bean instanceof StateBean) {
				StateBean sb = new StateBean();
				String disrate="";
				
				for(Map<String,String> map: data){
					// totalcount is stored as given, without the parsing applied to the rates
					// below.
					sb.setPercent_count(map.get("totalcount")==null?"0":map.get("totalcount"));
					disrate = map.get("disabledrate")==null?"0":map.get("disabledrate");
					// A missing rate becomes "0" before parsing; a non-numeric rate makes
					// Double.parseDouble throw NumberFormatException, which reaches the caller
					// after earlier rows have already been applied to rp.
					sb.setPercent_disabled(TextUtils.format(Double.parseDouble(disrate), 2));
					String errorrate =  map.get("errorrate")==null?"0":map.get("errorrate");
					sb.setPercent_error(TextUtils.format(Double.parseDouble(errorrate), 2));
					String goodrate = map.get("goodrate")==null?"0":map.get("goodrate");
					sb.setPercent_good(TextUtils.format(Double.parseDouble(goodrate), 2));
					String warnrate = map.get("warningrate") == null?"0":map.get("warningrate");
					sb.setPercent_warning(TextUtils.format(Double.parseDouble(warnrate), 2));
					sb.setError(map.get("errornum")==null?"0":map.get("errornum"));
					sb.setWarning(map.get("warningnum")==null?"0":map.get("warningnum"));
					sb.setCurrent_value(map.get("current_value")==null?"":map.get("current_value"));
					// Each row's record joins those already in rp's state, and rp's state takes
					// this row's summary, so with several rows the counts are the last row's.
					List<RecoredBean> recorded = new ArrayList<RecoredBean>();
					// Two records already in rp plus one row give three records in that same list
					// object.
					if(rp.getState()!=null&&rp.getState().getRecored()!=null&&rp.getState().getRecored().size()>0){
						recorded = rp.getState().getRecored();
					}
					RecoredBean record = new RecoredBean();
					record.setBegin(map.get("starttime")==null?"":map.get("starttime"));
					record.setCurrent_value(map.get("current_value")==null?"":map.get("current_value"));
					record.setEnd(map.get("endtime")==null?"":map.get("endtime"));
					record.setTimes(map.get("times")==null?"":map.get("times"));
					record.setType(map.get("type")==null?"":map.get("type"));
					record.setDuration(map.get("duration")==null?"":map.get("duration"));
					recorded.add(record);

					sb.setRecored(recorded);
					rp.setState(sb);
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 按监测项名称，从详情的每个键中取出名称相同的第一项"="之后的值
	 */
	
	public Map<String, String> getEntryDetails(String matchedEntryName, DetailBean details)
			throws Exception {
		// For each detail key, splits the value on commas and keeps the text after "=" in the
		// first piece that starts with the name plus "=". For example {"disk": "C=10,CPU=3"} with
		// name "C" gives {"disk": "10"}, because "CPU=3" does not start with "C=". Blank values
		// are skipped, and keys with no match are left out.
		Map<String, String> retMap = new TreeMap<String, String>();
		int pos = -1;

		if(null == details)
			return null;
		if(details != null && null != details.getDetail()){
			try{
				// Any Map type other than TreeMap makes this cast throw ClassCastException.
				TreeMap<String, String> treeMap = (TreeMap<String,String>)details.getDetail();
				
				Iterator iter = treeMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry)iter.next();
					
					String key = (String)entry.getKey();
					String value = (String) entry.getValue();
					if(StringUtils.isBlank(value))
						continue;
					String [] infos = value.split(",");
					if(infos != null && infos.length > 0){
						for(String info : infos){
							if(info.startsWith(matchedEntryName + "=")){
								pos = info.indexOf("=");
								// With an empty name, a piece such as "=5" gives position 0 and is
								// not added.
								if(pos > 0){
									retMap.put(key, info.substring(pos+1));
									break;
								}
							}
						}
					}
				}
			}catch(Exception e){
				throw e;
			}
		}else{
			return null;
		}
		return retMap;
	}

	/**
	 * 合并索引、状态、平局值等等
	 * 
	 * @param data
	 * @param classtype
	 * @param rets
	 * @param rp
	 * @param imparams
	 * @throws Exception
	 */
	public void mergedReportMap(List<Map<String, String>> data,
			Class<?> classtype, List<Object> rets, ReturnValueBean.report rp,
			TreeMap<Integer, String> imparams, boolean isDebug, DetailBean detail)
			throws Exception {

		// Classes are compared by identity, so subclasses and any other class do nothing; the new
		// beans only choose the branch in getMinMap.
		if (classtype == StateBean.class) {
			getMinMap(data, new StateBean(), rp, imparams, isDebug, detail);
		} else if (classtype == ReturnValueBean.class) {
			getMinMap(data, new ReturnValueBean(), rp, imparams, isDebug, detail);

		}

	}
}
