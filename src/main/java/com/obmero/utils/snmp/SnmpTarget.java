/*
 * Reads an equipment record's SNMP settings once, then builds a UDP community target and a
 * listening Snmp session for each request; SnmpGet and SnmpWalk call open() and createTarget() per
 * request and close the session afterwards.
 */
package com.obmero.utils.snmp;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.obmero.ecc.kernel.util.DataMap;

/**
 * The SNMP agent of an equipment record: fields ServerAddress, SnmpPort (161), Community
 * ("public"), SnmpVersion ("v1" or "v2c", default v2c) and Timeout (ms).
 */
class SnmpTarget {

	static final long DEFAULT_TIMEOUT = 3000L;

	private final String address;
	private final int port;
	private final String community;
	private final int version;
	private final long timeout;

	SnmpTarget(DataMap data, long timeout) {
		address = data.getString("ServerAddress").trim();
		port = data.getInt("SnmpPort", SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT);
		String text = data.getString("Community");
		// An empty Community field falls back to "public".
		community = "".equals(text) ? "public" : text;
		// Any text other than "v1" (trimmed, case ignored), empty included, gives v2c.
		version = data.getString("SnmpVersion").trim().equalsIgnoreCase("v1") ? SnmpConstants.version1
				: SnmpConstants.version2c;
		// A positive timeout argument wins; 0 or less reads the record's Timeout, defaulting to
		// 3000 ms.
		this.timeout = timeout > 0 ? timeout : data.getInt("Timeout", (int) DEFAULT_TIMEOUT);
	}

	int getVersion() {
		return version;
	}

	CommunityTarget<?> createTarget() {
		CommunityTarget<org.snmp4j.smi.Address> target = new CommunityTarget<org.snmp4j.smi.Address>();
		target.setAddress(GenericAddress.parse("udp:" + address + "/" + port));
		target.setCommunity(new OctetString(community));
		target.setVersion(version);
		target.setTimeout(timeout);
		// A silent agent is given up after two sends of timeout ms each.
		target.setRetries(1);
		return target;
	}

	static Snmp open() throws IOException {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		// Without listen() no responses are received.
		snmp.listen();
		return snmp;
	}
}
