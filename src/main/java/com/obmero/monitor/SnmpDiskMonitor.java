/*
 * Reads one disk's capacity from a device over SNMP and fills the monitor's return values with
 * utilization, free space, total space and growth since the previous run. update walks the disk
 * description table and checks the configured oid against the configured diskName. If the entry
 * has moved, it finds the entry again by normalised name through getDiskName. It then issues one
 * SNMP get for the unit, size and used values at that index. The used value is kept between runs
 * on the business object held in the monitor's Quartz job, so growth figures need an earlier run.
 * Failure paths set a status message, mark the metrics "n/a" through setReturnNull and return
 * false.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.scheduler.EccSchedulerBuilder;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.monitor.nls.SnmpDiskMessage;
import com.obmero.monitor.tools.SnmpTools;
import com.obmero.monitor.tools.TextUtils;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.snmp.SnmpGet;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.snmp.SnmpWalk;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/**
 * The unit, size and used OIDs are read at the same trailing index as the walked DISK_OID entry.
 */
public class SnmpDiskMonitor extends Monitor {
	private static final String DISK_OID = "1.3.6.1.2.1.25.2.3.1.3";
	private static final String DISK_UNIT_OID = "1.3.6.1.2.1.25.2.3.1.4";
	private static final String DISK_SIZE_OID = "1.3.6.1.2.1.25.2.3.1.5";
	private static final String DISK_USED_OID = "1.3.6.1.2.1.25.2.3.1.6";

	/**
	 * Compared against getDiskName applied to each walked description, so it must hold the
	 * normalised form, e.g. "C" rather than a full label.
	 */
	private String diskName;
	/**
	 * Full OID of the disk's description entry. update may overwrite it when the disk is found
	 * again under another index, so later runs start from the corrected value.
	 */
	private String oid;

	public SnmpDiskMonitor() {

	}

	/**
	 * Returns super.update() only when metrics were computed. An empty oid, a walk error, a
	 * missing disk, a short get result or a zero total all return false first.
	 */
	@SuppressWarnings("unchecked")
	public boolean update() throws Exception {
		if (oid == null || "".equals(oid)) {
			System.out.println("oid is null->value="+oid);
			System.out.println("other value->diskName:"+diskName);
			try {
				// Diagnostic only: the current object's RecId, Title and SpecialProperties are
				// printed, and any failure here is swallowed so the status below is still set.
				if(getParamsMap().get("_CUROBJ_")!=null){
					BusinessObject bo=(BusinessObject)getParamsMap().get("_CUROBJ_");
					String RecId=bo.GetField("RecId").get_NativeValue().toString();
					String SpecialProperties=bo.GetField("SpecialProperties").get_NativeValue().toString();
					String Title=bo.GetField("Title").get_NativeValue().toString();
					System.out.println("RecId:"+RecId+"\tTitle:"+Title+"\tSpecialProperties:"+SpecialProperties);				
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			returnValuemap.setReturnItems(SnmpDiskMessage.getSTATUS(),
					"oid is null");
			setReturnNull();
			return false;
		}

		SnmpWalk snmpWalk = null;
		// With the scheduler running, the walk is built from the cached equipment connection data;
		// otherwise it is built from the monitor's own business object and the current API.
		if (EccSchedulerManager.isStartScheduler()) {
			DataMap datamap = EquipmentConnectionManager
					.getEquipmentDataMap(getEquipmentRecid());
			snmpWalk = SnmpTools
					.getSnmpWalkFromDataMap(datamap, DISK_OID);
		} else {
			snmpWalk = SnmpUtil.getSnmpWalkFromMonitorBo(monitorbo, DISK_OID,
					EccSchedulerManager.getCurrentSiteviewApi());
		}
		// 判断是否创建了错误实例
		Map<String, String> map = snmpWalk.snmpWalkMap();

		// A walk that failed comes back as a map with a single "error" entry, whose text becomes
		// the status in the else branch.
		if (map != null && !(map.size() == 1 && map.get("error") != null)) {

			// The api field set through setApi is used here to load the equipment record, whose
			// EquipmentType picks the branch.
			BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId",
					getEquipmentRecid(), "Equipment", api);

			String equipmentType = machineBo.GetField("EquipmentType")
					.get_NativeValue().toString();
			// This device type skips the name check and reads four vendor OIDs at the trailing
			// index of oid. Totals are divided by 1024 twice, and the fourth value is reported as
			// utilization unchanged.
			if ("ASGSentry".equalsIgnoreCase(equipmentType)) {
				String id = oid.substring(oid.lastIndexOf(".") + 1,
						oid.length());
				List<String> oids = new ArrayList<String>();
				oids.add("1.3.6.1.4.1.948.20.3.20.1.4." + id);
				oids.add("1.3.6.1.4.1.948.20.3.20.1.5." + id);
				oids.add("1.3.6.1.4.1.948.20.3.20.1.6." + id);
				oids.add("1.3.6.1.4.1.948.20.3.20.1.7." + id);
				SnmpGet snmpget = SnmpUtil.getSnmpGet(machineBo,
						oids.toArray(new String[oids.size()]));
				List<String> resultValues = snmpget.snmpGetList();
				long total = Long.parseLong(resultValues.get(0)) / 1024 / 1024;
				returnValuemap.setReturnItems(
						SnmpDiskMessage.getDISK_UTILIZATION(),
						resultValues.get(3));
				returnValuemap.setReturnItems(
						SnmpDiskMessage.getDISK_TOTAL_SPACE(), total + "");
				returnValuemap.setReturnItems(
						SnmpDiskMessage.getDISK_FREE_SPACE(),
						(Long.parseLong(resultValues.get(2)) / (1024 * 1024))
								+ "");
			} else {

				// The configured OID is missing from the walk, so the disk is looked up by its
				// normalised description; if several entries match, the last one found wins.
				if (map.get(oid) == null) {
					boolean found = false;
					for (Map.Entry<String, String> entry : map.entrySet()) {
						if (diskName.equals(getDiskName(entry.getValue()))) {
							oid = entry.getKey();
							found = true;
						}
					}
					if (!found) {
						returnValuemap
								.setReturnItems(SnmpDiskMessage.getSTATUS(),
										"Disk is not found");
						setReturnNull();
						return false;
					}

				} else {
					// The oid still exists, but the description may now name another disk, so it
					// is normalised and checked before use.
					String diskname = map.get(oid);
					diskname=getDiskName(diskname);

					if (!diskName.equals(diskname)) {
						boolean found = false;
						for (Map.Entry<String, String> entry : map.entrySet()) {
							String name = entry.getValue();
							name=getDiskName(name);
							if (diskName.equals(name)) {
								oid = entry.getKey();
								found = true;
							}
						}
						if (!found) {
							returnValuemap.setReturnItems(
									SnmpDiskMessage.getSTATUS(),
									"Disk is not found");
							setReturnNull();
							return false;
						}
					}

				}
				// The index keeps its leading dot, e.g. oid "...25.2.3.1.3.4" gives ".4", and
				// DISK_UNIT_OID + ".4" follows.
				String index = oid.substring(oid.lastIndexOf("."));
				String oid_unit = DISK_UNIT_OID + index;
				String oid_total = DISK_SIZE_OID + index;
				String oid_used = DISK_USED_OID + index;
				String[] oids = { oid_unit, oid_total, oid_used };

				SnmpGet snmpGet = SnmpUtil.getSnmpGet(machineBo, oids);
				List<String> list = snmpGet.snmpGetList();
				// The values come back in request order: unit, size, used. Anything other than
				// three values is treated as an error, and the first returned string, if any,
				// becomes the status.
				if (list == null || list.size() != 3) {
					returnValuemap.setReturnItems(SnmpDiskMessage.getSTATUS(),
							list == null || list.isEmpty() ? null : list.get(0));
					setReturnNull();
					return false;
				}
				// Size and used are counts scaled by the unit value, e.g. unit 4096 and size 1000
				// give a total of 4096000.
				long unit = Long.parseLong(list.get(0));
				BigDecimal total = new BigDecimal(list.get(1))
						.multiply(BigDecimal.valueOf(unit));
				BigDecimal used = new BigDecimal(list.get(2))
						.multiply(BigDecimal.valueOf(unit));
				// A zero total would make the divisions below fail, so every metric is set to "0"
				// and the run ends without super.update().
				if (total.compareTo(BigDecimal.ZERO) == 0) {
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_UTILIZATION(), "0");
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_FREE_SPACE(), "0");
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_TOTAL_SPACE(), "0");
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_INCREASE_VALUE(), "0");
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_INCREASE_RATE(), "0");
					return false;
				}
				// 计算参数
				BigDecimal totalF = total.divide(BigDecimal.valueOf(1073741824),
						2, RoundingMode.FLOOR);
				BigDecimal freeF = total.subtract(used).divide(
						BigDecimal.valueOf(1073741824), 2, RoundingMode.FLOOR);
				// The ratio is floored to two places before scaling, so utilization moves in whole
				// percents: used 1 and total 3 give 0.33, then 33.0.
				returnValuemap.setReturnItems(
						SnmpDiskMessage.getDISK_UTILIZATION(), TextUtils
								.doubleToString(used
										.divide(total, 2, RoundingMode.FLOOR)
										.multiply(BigDecimal.valueOf(100))
										.doubleValue()));
				returnValuemap.setReturnItems(
						SnmpDiskMessage.getDISK_FREE_SPACE(),
						TextUtils.doubleToString(freeF.doubleValue()));
				returnValuemap
						.setReturnItems(SnmpDiskMessage.getDISK_TOTAL_SPACE(),
								TextUtils.doubleToString(totalF.doubleValue()));

				String lastCapacity = null;
				Scheduler scheduler = EccSchedulerBuilder.getSchedulerData()
						.getScheduler();

				// The job is keyed by the monitor's RecId and MonitorType. Its "businessobject"
				// entry carries the used value from the previous run as its data.
				JobDetail jobDetail = scheduler.getJobDetail(JobKey.jobKey(
						monitorbo.GetField("RecId").get_NativeValue()
								.toString(), monitorbo.GetField("MonitorType")
								.get_NativeValue().toString()));
				BusinessObject sysDiskMonitorBo = (BusinessObject) jobDetail
						.getJobDataMap().get("businessobject");
				if (sysDiskMonitorBo.getData() == null) {
					lastCapacity = "";
				} else {
					lastCapacity = sysDiskMonitorBo.getData().toString();
				}

				if ("".equals(lastCapacity)) {
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_INCREASE_VALUE(), "0");
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_INCREASE_RATE(), "0");
				} else {
					// A stored value containing "E" is treated as 0, so growth is then measured
					// from zero.
					if (lastCapacity.contains("E")) {
						lastCapacity = "0";
					}
					// Growth since the last run is measured in bytes against the used value saved
					// below on that run; dividing by 1048576 (1024^2) reports it in MB.
					BigDecimal difValue = used.subtract(new BigDecimal(
							lastCapacity));
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_INCREASE_VALUE(),
							TextUtils.doubleToString(difValue.divide(
									BigDecimal.valueOf(1048576), 2,
									RoundingMode.FLOOR).doubleValue()));
					// Shrinking or unchanged usage reports a rate of "0". Growth is given as a
					// percentage of the current total, floored like utilization.
					String value = "0";
					if (difValue.compareTo(BigDecimal.ZERO) > 0) {
						value = TextUtils.doubleToString(difValue
								.divide(total, 2, RoundingMode.FLOOR)
								.multiply(BigDecimal.valueOf(100))
								.doubleValue());
					}
					if (value.startsWith("-")) {
						value = "0.0";
					}
					returnValuemap.setReturnItems(
							SnmpDiskMessage.getDISK_INCREASE_RATE(), value);

				}
				// Stored after the comparison so that the next run measures growth against this
				// run's used bytes.
				sysDiskMonitorBo.setData(used + "");

			}

		} else {

			returnValuemap.setReturnItems(SnmpDiskMessage.getSTATUS(),
					map == null ? null : map.get("error"));
			setReturnNull();
			return false;
		}

		return super.update();
	}

	/**
	 * Reduces a description to a drive letter. "C:\ Label:X" becomes "C", while a bare "C:\" has
	 * nothing after the separator and is returned unchanged. Text without either pattern is also
	 * returned as it is.
	 */
	public String getDiskName(String diskname){
		if (diskname.contains(":\\")) {
			String afterDrive = diskname.substring(diskname.indexOf(":\\") + 2,
					diskname.length());

			if (afterDrive.length() == 0) {
			} else {
				diskname = diskname.substring(0, diskname.indexOf(":\\"));
			}

		} else if (diskname.contains("3a:5c")) {
			// name is hex-encoded, e.g. "43:3a:5c"
			StringBuilder sb = new StringBuilder();
			// Each colon-separated part is read as a hex character code, and the decoded text is
			// then cut at its ":\" separator like the plain form.
			for (String nameChar : diskname.split(":")) {
				sb.append((char) Integer.parseInt(nameChar, 16));

			}
			diskname = sb.toString();
			diskname = diskname.substring(0, diskname.indexOf(":\\"));
		
		}
		return diskname;
	}
	
	
	/**
	 * Callers set STATUS themselves before calling this; this sets only the five metric items.
	 */
	private void setReturnNull() {
		returnValuemap.setReturnItems(SnmpDiskMessage.getDISK_UTILIZATION(),
				"n/a");
		returnValuemap.setReturnItems(SnmpDiskMessage.getDISK_FREE_SPACE(),
				"n/a");
		returnValuemap.setReturnItems(SnmpDiskMessage.getDISK_TOTAL_SPACE(),
				"n/a");
		returnValuemap.setReturnItems(SnmpDiskMessage.getDISK_INCREASE_VALUE(),
				"n/a");
		returnValuemap.setReturnItems(SnmpDiskMessage.getDISK_INCREASE_RATE(),
				"n/a");
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public ISiteviewApi getApi() {
		return api;
	}

	public void setApi(ISiteviewApi api) {
		this.api = api;
	}

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

}
