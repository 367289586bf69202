package com.obmero.monitor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.UpdateResult;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.datamanage.impl.MonitorLogImpl;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.util.CommUtils;
import com.obmero.monitor.machine.Equipment;
import com.obmero.utils.db.DBQueryUtils;

/**
 * Base of every monitor. A run (run(..)) takes the monitor record, sets the monitor's settings
 * from its SpecialProperties, calls update() (or update(EquipmentConnection) for a monitor that
 * overrides it, with a kept connection to its equipment), and writes the results into the record:
 * MonitorValue "KEY=value,..." and MonitorStatus good or error.
 */
public abstract class Monitor {

	/** Separates the key=value pairs of SpecialProperties. */
	public static final String PROPERTY_SEPARATOR = "::::";
	public static final String STATUS_GOOD = "good";
	public static final String STATUS_ERROR = "error";

	/**
	 * One map per instance, reused across runs; runOn clears it first so no result of an earlier
	 * run is written again.
	 */
	protected ReturnValueMap returnValuemap = new ReturnValueMap();
	protected ISiteviewApi api;
	protected BusinessObject monitorbo;
	/**
	 * Kept between runs: once set, by the caller or by the first run, the record's EquipmentId is
	 * not read again.
	 */
	protected String equipmentRecid;

	private final Map<String, Object> paramsMap = new HashMap<String, Object>();
	private boolean skipTrigger;

	public Monitor() {
	}

	/** The monitor's own work without a connection; true when it succeeded. */
	public boolean update() throws Exception {
		return true;
	}

	/** The monitor's work over the equipment's connection; by default update(). */
	public boolean update(EquipmentConnection equipmentconn) throws Exception {
		return update();
	}

	/** Gives the result keys their values for a failed run; nothing by default. */
	public void setErrorReturnvalue() {
	}

	public String getEquipmentRecid() {
		return equipmentRecid;
	}

	public void setEquipmentRecid(String equipmentRecid) {
		this.equipmentRecid = equipmentRecid;
	}

	/** The run's parameters: "_CUROBJ_" is the monitor record. */
	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}

	/**
	 * Leaves the record as update() wrote it: the run writes no value and no status (no trigger
	 * check) and saves the record as it is (e.g. the agent memory monitor's "fetching data" MonitorValue).
	 */
	public void setSkipTrigger(boolean skipTrigger) {
		this.skipTrigger = skipTrigger;
	}

	/** The equipment record, or null when there is none with that RecId. */
	public static Equipment getEquipmentInfo(String equipmentRecid, ISiteviewApi api) {
		try {
			BusinessObject bo = DBQueryUtils.queryOnlyBo("RecId", equipmentRecid, "Equipment", api);
			return bo == null ? null : new Equipment(CommUtils.convertDataRow2Map(bo));
		} catch (SiteviewException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the monitor once on the record bo and saves the results into it.
	 *
	 * @param writeLog also add the results to the monitor log
	 * @return whether the monitor succeeded
	 */
	public boolean run(boolean writeLog, BusinessObject bo, ISiteviewApi api, Logger log, Object... extra)
			throws Exception {
		// a monitor that waits for its agent's reply runs again on it only after this run has
		// saved the record (AgentMonitorProcessor holds the same record)
		synchronized (bo) {
			return runOn(writeLog, bo, api, log);
		}
	}

	private boolean runOn(boolean writeLog, BusinessObject bo, ISiteviewApi api, Logger log) throws Exception {
		this.monitorbo = bo;
		this.api = api;
		returnValuemap.clear();
		// Cleared per run, so update() has to call setSkipTrigger(true) on every run that should
		// leave the record as it is.
		skipTrigger = false;
		paramsMap.put("_CUROBJ_", bo);
		if (equipmentRecid == null || "".equals(equipmentRecid)) {
			// EquipmentId first; "machine" only when EquipmentId is missing, null or empty.
			equipmentRecid = text(bo, "EquipmentId");
			if ("".equals(equipmentRecid))
				equipmentRecid = text(bo, "machine");
		}
		// Runs outside the try below: a number setting that does not parse throws out of run, and
		// no status is written for that run.
		setSpecialProperties(text(bo, "SpecialProperties"));

		boolean ok;
		EquipmentConnection conn = null;
		try {
			// Fetched inside the try, so a failure to get the connection is recorded as an error
			// run; finally releases only a connection that was obtained.
			if (needsConnection()) {
				conn = EquipmentConnectionManager.getEquipmentConnction(equipmentRecid);
				ok = update(conn);
			} else {
				ok = update();
			}
		} catch (Exception e) {
			if (log != null)
				log.error("monitor " + bo.get_RecId() + " failed", e);
			returnValuemap.setError(e);
			setErrorReturnvalue();
			ok = false;
		} finally {
			if (conn != null)
				EquipmentConnectionManager.releaseEquipmentConnction(equipmentRecid, conn);
		}
		if (!skipTrigger) {
			// Error when update returned false, or when it recorded an error in the map while
			// still returning true.
			String status = ok && !returnValuemap.isError() ? STATUS_GOOD : STATUS_ERROR;
			saveResult(bo, status);
			if (writeLog)
				writeLog(bo, status, log);
		} else {
			// The UpdateResult is not checked here, unlike in saveResult.
			bo.SaveResults(api);
		}
		return ok;
	}

	/** Whether this monitor's class overrides update(EquipmentConnection). */
	private boolean needsConnection() throws NoSuchMethodException {
		// getMethod also finds inherited public methods, so a class whose parent overrides
		// update(EquipmentConnection) counts too; MysqlMonitor overrides it, PowerStatusMonitor
		// does not.
		return getClass().getMethod("update", EquipmentConnection.class).getDeclaringClass() != Monitor.class;
	}

	/**
	 * Writes MonitorValue, MonitorStatus and how long the status has lasted, then saves them as the
	 * program's own results: an editor open on the record still saves it (BusinessObject.SaveResults).
	 */
	private void saveResult(BusinessObject bo, String newStatus) throws SiteviewException {
		Field value = bo.GetAnnotatedField("MonitorValue");
		Field status = bo.GetAnnotatedField("MonitorStatus");
		if (value == null || status == null)
			return;
		Field times = bo.GetAnnotatedField("MonitorStatusTimes");
		Field since = bo.GetAnnotatedField("StatusCreateTime");
		// Compared before the new status is written. For example good, good, good gives
		// MonitorStatusTimes 3; an error after that resets it to 1 and stamps StatusCreateTime.
		if (newStatus.equals(text(bo, "MonitorStatus"))) {
			if (times != null)
				times.SetValue(new SiteviewValue(String.valueOf(count(times) + 1)));
		} else {
			if (times != null)
				times.SetValue(new SiteviewValue("1"));
			if (since != null)
				since.SetValue(new SiteviewValue(new Date()));
		}
		value.SetValue(new SiteviewValue(returnValuemap.toMonitorValue()));
		status.SetValue(new SiteviewValue(newStatus));
		UpdateResult result = bo.SaveResults(api);
		// A null result counts as saved.
		if (result != null && !result.get_Success())
			throw new SiteviewException("monitor " + bo.get_RecId() + " not saved: " + result.get_ErrorMessages());
	}

	/** Adds the results to the monitor log; a log that cannot be written does not fail the run. */
	private void writeLog(BusinessObject bo, String status, Logger log) {
		try {
			MonitorLogImpl.writeMonitorLog(bo.get_RecId(), status, returnValuemap);
		} catch (Exception e) {
			if (log != null)
				log.warn("monitor log not written: " + e.getMessage());
		}
	}

	private static int count(Field field) {
		Object v = field.get_NativeValue();
		try {
			// A missing or non-numeric count reads as 0, so the next run with the same status
			// stores 1.
			return v == null ? 0 : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(BusinessObject bo, String fieldName) {
		Field f = bo.GetAnnotatedField(fieldName);
		return f == null || f.get_NativeValue() == null ? "" : f.get_NativeValue().toString();
	}

	/**
	 * Sets the bean properties named in "key=value::::key=value" (e.g. "IP=127.0.0.1::::
	 * kInitialPacketCount=3"), converting the text to the setter's type. Keys with no setter, and
	 * empty values for a number, are left out.
	 */
	private void setSpecialProperties(String special) throws Exception {
		if (special == null || "".equals(special.trim()))
			return;
		PropertyDescriptor[] descriptors = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
		// The separator is split as a regex, and "::::" has no special characters. Only the first
		// '=' splits, so a value may itself contain '='.
		for (String pair : special.split(PROPERTY_SEPARATOR)) {
			int eq = pair.indexOf('=');
			// A pair with no '=' or with an empty key (eq == 0) is skipped.
			if (eq <= 0)
				continue;
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1);
			Method setter = findSetter(descriptors, key);
			if (setter == null)
				continue;
			Object converted = convert(value, setter.getParameterTypes()[0]);
			if (converted != null)
				setter.invoke(this, converted);
		}
	}

	private static Method findSetter(PropertyDescriptor[] descriptors, String key) {
		// An exact name match returns at once; otherwise the last case-insensitive match wins,
		// e.g. key "ip" finds the property "IP" of setIP.
		Method found = null;
		for (PropertyDescriptor pd : descriptors) {
			if (pd.getWriteMethod() == null)
				continue;
			if (pd.getName().equals(key))
				return pd.getWriteMethod();
			if (pd.getName().equalsIgnoreCase(key))
				found = pd.getWriteMethod();
		}
		return found;
	}

	private static Object convert(String value, Class<?> type) {
		if (type == String.class)
			return value;
		String v = value.trim();
		if ("".equals(v))
			return null;
		// A non-numeric value throws NumberFormatException out of run.
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(v);
		if (type == long.class || type == Long.class)
			return Long.valueOf(v);
		if (type == double.class || type == Double.class)
			return Double.valueOf(v);
		if (type == float.class || type == Float.class)
			return Float.valueOf(v);
		// "1" or "true" in any case is true; "yes" or "0" is false.
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(v.equals("1") || v.equalsIgnoreCase("true"));
		// Any other parameter type gives null, so its setter is not called.
		return null;
	}
}
