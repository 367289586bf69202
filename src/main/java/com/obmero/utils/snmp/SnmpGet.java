package com.obmero.utils.snmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * GET (or GET-NEXT) of fixed OIDs from one agent. Values come back as text; a failed request as
 * a text starting "error: " (timeout, an error status such as noSuchName, an exception), and a
 * missing v2c object as "noSuchObject" / "noSuchInstance".
 */
public class SnmpGet {

	private final SnmpTarget target;
	private final String[] oids;

	SnmpGet(SnmpTarget target, String[] oids) {
		this.target = target;
		this.oids = oids;
	}

	/** The value of the first OID. */
	public String snmpGet() {
		// Only the first OID is sent, so any further OIDs given to the constructor are ignored. On
		// failure the single element is the error text.
		return request(PDU.GET, new String[] { oids[0] }).get(0);
	}

	/** The value of the object that follows the first OID. */
	public String snmpGetNext() {
		return request(PDU.GETNEXT, new String[] { oids[0] }).get(0);
	}

	/** The values of all OIDs in their order; on failure one element, the error text. */
	public List<String> snmpGetList() {
		return request(PDU.GET, oids);
	}

	/**
	 * As snmpGetList, for OIDs of MIB objects as well as of instances: an OID that names an object
	 * (e.g. a scalar without its ".0") gets the value of the object's first instance.
	 */
	public List<String> snmpGetLists() {
		List<String> values = request(PDU.GET, oids);
		// A one-element error result, or any count that differs from the OIDs, is returned as it
		// is, because its values no longer line up with the OIDs by index.
		if (values.size() != oids.length)
			return values;
		for (int i = 0; i < oids.length; i++) {
			if (!"noSuchObject".equals(values.get(i)) && !"noSuchInstance".equals(values.get(i)))
				continue;
			// The leading dot is dropped as in request, so this OID matches the one that was sent.
			OID object = new OID(oids[i].startsWith(".") ? oids[i].substring(1) : oids[i]);
			VariableBinding next = requestNext(object);
			// Only a result strictly below the object counts. GET-NEXT past an empty subtree
			// returns some unrelated object, and in that case the "noSuch…" text is kept.
			if (next != null && next.getOid().startsWith(object) && next.getOid().size() > object.size())
				values.set(i, next.getVariable().toString());
		}
		return values;
	}

	/** The binding that follows the OID, or null when the request fails. */
	private VariableBinding requestNext(OID oid) {
		Snmp snmp = null;
		try {
			snmp = SnmpTarget.open();
			PDU pdu = new PDU();
			pdu.setType(PDU.GETNEXT);
			pdu.add(new VariableBinding(oid));
			ResponseEvent<?> event = snmp.send(pdu, target.createTarget());
			PDU response = event.getResponse();
			// An empty response is treated as a failure, because get(0) would throw.
			if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0)
				return null;
			return response.get(0);
		} catch (Exception e) {
			return null;
		} finally {
			close(snmp);
		}
	}

	private List<String> request(int type, String[] requested) {
		List<String> values = new ArrayList<String>();
		Snmp snmp = null;
		try {
			snmp = SnmpTarget.open();
			PDU pdu = new PDU();
			pdu.setType(type);
			for (String oid : requested)
				pdu.add(new VariableBinding(new OID(oid.startsWith(".") ? oid.substring(1) : oid)));
			ResponseEvent<?> event = snmp.send(pdu, target.createTarget());
			PDU response = event.getResponse();
			if (response == null) {
				values.add(event.getError() != null ? "error: " + event.getError().getMessage()
						: "error: request timed out");
			} else if (response.getErrorStatus() != PDU.noError) {
				values.add("error: " + response.getErrorStatusText());
			} else {
				for (VariableBinding vb : response.getVariableBindings())
					values.add(vb.getVariable().toString());
			}
		} catch (Exception e) {
			// Partial values are dropped so that a failure always gives exactly one element.
			values.clear();
			values.add("error: " + e);
		} finally {
			close(snmp);
		}
		return values;
	}

	/**
	 * Package-visible so SnmpWalk closes its session the same way. Null is accepted for an open()
	 * that failed.
	 */
	static void close(Snmp snmp) {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
