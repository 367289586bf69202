/*
 * Bean for the Win32_OperatingSystem rows that WmiService.queryForList fills, matching WMI
 * property names to these setters while ignoring case.
 */
package com.obmero.monitor.machine.wmi;

/** WMI class Win32_OperatingSystem: the properties read here. */
public class Win32_OperatingSystem {

	private String caption;
	private String cSDVersion;
	private String oSArchitecture;
	/**
	 * MUILanguages has several values, so queryForList passes every value of that property as this
	 * array rather than only the first.
	 */
	private String[] mUILanguages;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCSDVersion() {
		return cSDVersion;
	}

	public void setCSDVersion(String cSDVersion) {
		this.cSDVersion = cSDVersion;
	}

	public String getOSArchitecture() {
		return oSArchitecture;
	}

	public void setOSArchitecture(String oSArchitecture) {
		this.oSArchitecture = oSArchitecture;
	}

	public String[] getMUILanguages() {
		return mUILanguages;
	}

	public void setMUILanguages(String[] mUILanguages) {
		this.mUILanguages = mUILanguages;
	}
}
