package com.obmero.utils.db;

import java.util.Collection;
import java.util.List;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewQuery;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;

/** Shared data access: native SQL and business objects of the store. */
public class DBUtils {

	/**
	 * Static helpers only; not instantiated.
	 */
	private DBUtils() {
	}

	/** The rows of the query; an empty table (after printing the error) if it fails. */
	public static DataTable select(String sql, ISiteviewApi api) {
		return select(sql, null, api);
	}

	/** The rows of the query with the values of its ?s (as ExecuteNativeSQLQuery takes them). */
	public static DataTable select(String sql, Object params, ISiteviewApi api) {
		try {
			return api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(sql, params);
		} catch (SiteviewException e) {
			e.printStackTrace();
			// Returns an empty table rather than null, so callers can walk the rows without a null
			// check.
			return new DataTable();
		}
	}

	/** The first row of the query, or null if it gives none. */
	public static DataRow getDataRow(ISiteviewApi api, String sql) {
		return getDataRow(api, sql, null);
	}

	/** The first row of the query with the values of its ?s, or null if it gives none. */
	public static DataRow getDataRow(ISiteviewApi api, String sql, Object params) {
		DataTable t = select(sql, params, api);
		// Any rows after the first are ignored.
		return t.get_Rows().isEmpty() ? null : t.get_Rows().get(0);
	}

	/** Runs a DELETE; an error is printed. */
	public static void delete(String sql, ISiteviewApi api) {
		updateOrDelete(sql, api);
	}

	/** Runs an UPDATE or DELETE; an error is printed. */
	public static void updateOrDelete(String sql, ISiteviewApi api) {
		try {
			api.get_NativeSQLSupportService().ExecuteNativeSQL(sql, null);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	/** Reads the one record whose field has that value, or null. */
	public static BusinessObject createBo(String fieldName, String value, String boName, ISiteviewApi api) throws SiteviewException {
		return api.get_BusObService().GetBusinessObject(boName, fieldName, value);
	}

	/** A new, unsaved record. */
	public static BusinessObject createBusinessObject(String boName, ISiteviewApi api) throws SiteviewException {
		return api.get_BusObService().Create(boName);
	}

	/** All records whose field has that value. */
	public static List<BusinessObject> getBusinessBos(String fieldName, String value, String boName, ISiteviewApi api)
			throws SiteviewException {
		return api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName).AddCondition(fieldName, value));
	}

	/** All records whose field is empty (null or ""). */
	public static Collection<BusinessObject> getBussCollectionNull(String fieldName, String boName, ISiteviewApi api)
			throws SiteviewException {
		return api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName).AddCondition(fieldName, null));
	}

	/** The field's value as text; "" for no value or no such field. */
	public static String getFieldValueStr(BusinessObject bo, String fieldName) {
		Field f = bo == null ? null : bo.GetAnnotatedField(fieldName);
		return f == null ? "" : f.get_Value().toString();
	}

	/** The Profile record of a user (User.get_BusObId()), or null. */
	public static BusinessObject getUserBusinessObject(ISiteviewApi api, String busObId) throws SiteviewException {
		return api.get_BusObService().GetBusinessObject("Profile", busObId);
	}

	/** The fields a monitor added by addBatchMonitor takes from the monitor it is added from. */
	private static final String[] BATCH_COPIED = { "EquipmentId", "machine", "GroupId", "Frequency", "IsKeepalive",
			"IsDisabled" };

	/**
	 * Adds one monitor of the type beside the template monitor (same equipment, group, frequency):
	 * fields.get(i) is set to values.get(i) (e.g. SpecialProperties "diskName=C::::oid=..."), the
	 * title is "titlePrefix:name" with the value of the first "...Name" key of SpecialProperties,
	 * and each alarm (Alarm record id) of the template is copied to it.
	 *
	 * @param monitorType the monitor's business object ("EccMonitor.APFlow") or its type ("SnmpDisk")
	 * @return the saved monitor
	 */
	public static BusinessObject addBatchMonitor(List<String> values, ISiteviewApi api, String monitorType,
			List<String> fields, List<String> alarms, BusinessObject template, String titlePrefix)
			throws SiteviewException {
		// A bare type gets the prefix: "SnmpDisk" becomes "EccMonitor.SnmpDisk". A name that
		// contains a dot is used as given.
		String boName = monitorType.indexOf('.') < 0 ? "EccMonitor." + monitorType : monitorType;
		BusinessObject monitor = api.get_BusObService().Create(boName);
		for (String copied : BATCH_COPIED) {
			Field from = template.GetAnnotatedField(copied);
			// A field is copied only when the template has a value and the new type has the field,
			// so types without a field such as machine still work.
			if (from != null && from.get_NativeValue() != null && monitor.GetAnnotatedField(copied) != null)
				monitor.GetField(copied).SetValue(new Siteview.SiteviewValue(from.get_NativeValue()));
		}
		String name = null;
		// Pairs beyond the shorter of fields and values are ignored.
		for (int i = 0; i < fields.size() && i < values.size(); i++) {
			monitor.GetField(fields.get(i)).SetValue(new Siteview.SiteviewValue(values.get(i)));
			if ("SpecialProperties".equalsIgnoreCase(fields.get(i))) {
				// The pairs are separated by "::::". The first key ending in "name" (in any case)
				// gives the name; "diskName=C" gives "C". A pair with no '=' or an empty key (eq
				// <= 0) is passed over.
				for (String pair : values.get(i).split("::::")) {
					int eq = pair.indexOf('=');
					if (name == null && eq > 0 && pair.substring(0, eq).toLowerCase().endsWith("name"))
						name = pair.substring(eq + 1);
				}
			}
		}
		// With prefix "Disk" and diskName=C, the title is "Disk:C"; with no such key, it is just
		// "Disk".
		monitor.GetField("Title").SetValue(new Siteview.SiteviewValue(name == null ? titlePrefix : titlePrefix + ":" + name));
		// The monitor is saved before any alarm is copied, so a failed save throws and no alarms
		// are created.
		if (!monitor.SaveObject(api, true, true).get_Success())
			throw new SiteviewException("The monitor " + boName + " could not be saved.");
		if (alarms != null) {
			for (String alarmId : alarms) {
				BusinessObject alarm = api.get_BusObService().GetBusinessObject("Alarm", alarmId);
				// Alarm ids that no longer resolve are skipped.
				if (alarm == null)
					continue;
				BusinessObject copy = api.get_BusObService().Create("Alarm");
				for (String f : new String[] { "AlarmStatus", "relation", "Operator", "AlramValue", "ReturnValue" }) {
					Object v = alarm.GetField(f).get_NativeValue();
					if (v != null)
						copy.GetField(f).SetValue(new Siteview.SiteviewValue(v));
				}
				copy.GetField("MonitorId").SetValue(new Siteview.SiteviewValue(monitor.get_RecId()));
				// The part after the first dot: "EccMonitor.SnmpDisk" gives "SnmpDisk".
				copy.GetField("MonitorType").SetValue(new Siteview.SiteviewValue(boName.substring(boName.indexOf('.') + 1)));
				copy.SaveObject(api, true, true);
			}
		}
		return monitor;
	}
}
