package com.obmero.utils.mib;

/** The OIDs of one equipment model; "" for an OID the model does not have. */
public class NetWorkOid {

	private final String powerOID;

	public NetWorkOid(String powerOID) {
		// Whitespace around the OID is trimmed, and null becomes "".
		this.powerOID = powerOID == null ? "" : powerOID.trim();
	}

	/** OID of the power supply state. */
	public String getPowerOID() {
		return powerOID;
	}
}
