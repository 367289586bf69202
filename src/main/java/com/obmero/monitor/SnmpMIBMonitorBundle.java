/*
 * An auto-task entry that runs an SnmpMIBMonitor for the current business object, which it takes
 * from params under "_CUROBJ_", along with the API under "_CURAPI_". The monitor's single OID
 * comes from field "base3" and its equipment from field "machine". The task offers no custom
 * configuration UI and returns null.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.utils.db.DBQueryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import siteview.IAutoTaskExtension;

public class SnmpMIBMonitorBundle implements IAutoTaskExtension  {

	private static Logger _log = LoggerFactory.getLogger(SnmpMIBMonitorBundle.class);
	
	@Override
	public String run(Map<String, Object> params) throws Exception {
		BusinessObject bo = (BusinessObject) params.get("_CUROBJ_");
		ISiteviewApi api = (ISiteviewApi) params.get("_CURAPI_");
		
		Collection collection = DBQueryUtils.getBussCollection("monitorid",
				bo.get_RecId(), "EccMonitorCount", api);
		Iterator iterator = collection.iterator();
		
		Map<String, String> map = new HashMap<String, String>();
		List<String> oids = new ArrayList<String>();
		
		while (iterator.hasNext()) {
			BusinessObject counterBo = (BusinessObject) iterator.next();
			String key = counterBo.GetField("savename")
					.get_NativeValue().toString();
			String value = counterBo.GetField("showname")
					.get_NativeValue().toString();
			map.put(key, value);
			oids.add(key);
		}
		
		String machineId = bo.GetField("machine").get_Value().toString();
		// When "base3" is empty, SnmpMIBMonitor.update falls back to the counters saved for this
		// monitor.
		String oid = bo.GetField("base3").get_Value().toString();
		
		SnmpMIBMonitor mibMonitor = new SnmpMIBMonitor();
		mibMonitor.setOid(oid);
		mibMonitor.setEquipmentRecid(machineId);
		
		mibMonitor.run(false, bo, api, _log, new Object[0]);
		return null;
	}
	@Override
	public boolean hasCustomUI() {
		return false;
	}
	@Override
	public void creatConfigUI(Composite parent, Map<String, String> params) {}
	@Override
	public Map<String, String> getConfig() {
		return null;
	}
}
