package com.obmero.ecc.kernel.equipmentconnect;

import com.obmero.ecc.kernel.util.DataMap;

/**
 * Picks the connection for an equipment record: by its connection type (SSH, Telnet, WMI), else
 * by its equipment type (MySQL, SQL Server, VMware). Null when neither names one (e.g. SNMP
 * equipment, which needs no kept connection).
 */
public class EquipmentConnectionFactory {

	/**
	 * connectiontype is checked first, so a MySQL equipment whose connectiontype is SSH gets an
	 * SSHConnection.
	 */
	public static EquipmentConnection createCconnection(DataMap datamap) {
		String connectionType = datamap.getString("connectiontype").trim().toUpperCase();
		if ("SSH".equals(connectionType))
			return new SSHConnection(datamap);
		if ("TELNET".equals(connectionType))
			return new TelnetConnection(datamap);
		if ("WMI".equals(connectionType))
			return new WmiConnection(datamap);
		// Spaces are removed and case is ignored, so "SQL Server" and "sqlserver" both give
		// SQLSERVER.
		String equipmentType = datamap.getString("EquipmentType").replace(" ", "").toUpperCase();
		if (equipmentType.equals("MYSQL"))
			return new MysqlConnection(datamap);
		if (equipmentType.equals("SQLSERVER"))
			return new SQLServerConnection(datamap);
		if (equipmentType.equals("VMWARE") || equipmentType.equals("VCENTER"))
			return new VMwareConnection(datamap);
		return null;
	}
}
