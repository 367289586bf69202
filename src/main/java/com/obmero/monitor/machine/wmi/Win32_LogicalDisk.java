package com.obmero.monitor.machine.wmi;

/** WMI class Win32_LogicalDisk: the properties read here (DriveType 3 is a local disk). */
public class Win32_LogicalDisk {

	/**
	 * Stays 0 when DriveType was not among the queried fields.
	 */
	private int driveType;
	private String name;

	public int getDriveType() {
		return driveType;
	}

	public void setDriveType(int driveType) {
		this.driveType = driveType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
