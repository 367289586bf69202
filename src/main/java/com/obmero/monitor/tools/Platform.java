package com.obmero.monitor.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.core.EquipmentCommandManager;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.WmiConnection;
import com.obmero.ecc.kernel.pojo.CommandInfo;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.monitor.Monitor;
import com.obmero.monitor.machine.wmi.Win32Tools;
import com.obmero.monitor.machine.wmi.WmiService;

/** What the monitors need to know about an equipment and its connection. */
public class Platform {

	/** Whether the equipment is a Windows host reached through WMI. */
	public static boolean isWindowsType(EquipmentConnection equipmentconn) {
		return equipmentconn instanceof WmiConnection;
	}

	/**
	 * The WMI objects of the command table's query for monitorType on the equipment's OS (e.g.
	 * "disk": "Select * from Win32_LogicalDisk"), with the select list cut to attrs and the
	 * condition, when given, as its Where clause.
	 */
	public static <T> List<T> getWmiReturnValue(EquipmentConnection equipmentconn, String monitorType,
			Object condition, Class<T> classtype, Set<String> attrs) throws SiteviewException {
		CommandInfo commandInfo = EquipmentCommandManager.getEquipmentCommandByOS(equipmentconn.getOs(), monitorType);
		// Fails rather than returning null, so the caller gets the OS and type in the message.
		if (commandInfo == null)
			throw new SiteviewException("No WMI query for " + monitorType + " on " + equipmentconn.getOs() + ".");
		String wql = Win32Tools.convertCommandByQueryFields(commandInfo.getCommand(), attrs);
		// A blank or whitespace-only condition adds no Where. Otherwise it is appended as written,
		// so "DriveType=3" gives "... Where DriveType=3".
		if (condition != null && !"".equals(condition.toString().trim()))
			wql += " Where " + condition;
		return getDirectoryWmiReturnValue(equipmentconn, wql, classtype, attrs);
	}

	/** The WMI objects that the WQL query returns, as beans of classtype; null when not a WMI connection. */
	public static <T> List<T> getDirectoryWmiReturnValue(EquipmentConnection equipmentconn, String wql,
			Class<T> classtype, Set<String> attrs) throws SiteviewException {
		// getWmiReturnValue passes this null on, so it can return null as well.
		if (!isWindowsType(equipmentconn))
			return null;
		return new WmiService((WmiConnection) equipmentconn).queryForList(wql, classtype, attrs);
	}

	/** The fields of the equipment record. */
	public static DataMap getDataMap(String equipmentRecid) {
		return EquipmentConnectionManager.getEquipmentDataMap(equipmentRecid);
	}

	/**
	 * The values of the SpecialProperties key propName in the monitors of that type that the
	 * equipment already has (e.g. the disks that already have a DiskError monitor).
	 */
	public static List<String> filterMonitorNames(ISiteviewApi api, String equipmentRecid, String monitorType,
			String propName) throws SiteviewException {
		List<String> names = new ArrayList<String>();
		// equipmentRecid and monitorType are bound to the two ? marks in that order.
		DataTable dt = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select SpecialProperties from Monitor where EquipmentId = ? and MonitorType = ?",
				new Object[] { equipmentRecid, monitorType });
		for (DataRow row : dt.get_Rows()) {
			Object special = row.get_Item("SpecialProperties");
			if (special == null)
				continue;
			// String.split reads the separator as a regular expression.
			for (String pair : special.toString().split(Monitor.PROPERTY_SEPARATOR)) {
				int eq = pair.indexOf('=');
				// The key is trimmed but the value is not, so "disk=C:" gives "C:". A part without
				// a key before '=' is skipped. Repeats are dropped and first-seen order is kept.
				if (eq > 0 && pair.substring(0, eq).trim().equals(propName) && !names.contains(pair.substring(eq + 1)))
					names.add(pair.substring(eq + 1));
			}
		}
		return names;
	}
}
