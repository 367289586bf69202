/*
 * Builds an SSLMonitor from the current business object's fields and hands it, with the API handle
 * and a logger, to the monitor's inherited run method. The other interface methods report no
 * custom UI and no configuration.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import siteview.IAutoTaskExtension;

public class SSLMonitorBundle implements IAutoTaskExtension {
	
	private static Logger _log = LoggerFactory
			.getLogger(SSLMonitorBundle.class);
	
	public String run(Map<String, Object> paramValues) throws Exception {
		//获取系统已经设置的对象中的值
		ISiteviewApi api= (ISiteviewApi)paramValues.get("_CURAPI_");
		BusinessObject bo = (BusinessObject)paramValues.get("_CUROBJ_");
		
		//新建monitor对象
		SSLMonitor ssl = new SSLMonitor();		
		// Each field value goes through toString, so the monitor receives plain strings; for
		// example HighNum3 later becomes the timeout in milliseconds.
		ssl.setUrlStr(bo.GetField("base1").get_Value().toString());
		ssl.setMatchContent(bo.GetField("base2").get_Value().toString());
		ssl.setHttpProxyServerAddress(bo.GetField("High2").get_Value().toString());
		ssl.setProxyServerUser(bo.GetField("High10").get_Value().toString());
		ssl.setProxyServerPassword(bo.GetField("pwd2").get_Value().toString());
		ssl.setTimeOut(bo.GetField("HighNum3").get_Value().toString());
		
		
		Object[] retValues = new Object[0];
		ssl.run(false, bo, api, _log, retValues);
		
		// Always returns null, whatever run did.
		return null;
	}

	public boolean hasCustomUI() {
		return false;
	}

	public void creatConfigUI(Composite parent, Map<String, String> params) {
		
	}


	public Map<String, String> getConfig() {
		return null;
	}



}
