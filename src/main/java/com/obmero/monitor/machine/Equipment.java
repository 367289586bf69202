package com.obmero.monitor.machine;

import com.obmero.ecc.kernel.util.DataMap;

/** The settings of one equipment record, as Monitor.getEquipmentInfo reads them. */
public class Equipment {

	private final DataMap data;

	/**
	 * The map is kept, not copied, so later changes to it show in the getters.
	 */
	public Equipment(DataMap data) {
		this.data = data;
	}

	/** Operating system (field "os"), e.g. "Linux". */
	public String getOs() {
		return data.getString("os");
	}

	/** MAC address of the equipment's agent (field "mac"). */
	public String getMac() {
		return data.getString("mac");
	}
}
