package com.obmero.utils.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

import com.obmero.ecc.kernel.util.DataMap;

/** Walk of the subtree under one OID of one agent. A failed walk gives a map {"error": text}. */
public class SnmpWalk {

	private final SnmpTarget target;
	private final OID root;

	/** Walk on the agent of the equipment data (see SnmpTarget for the fields read). */
	public SnmpWalk(DataMap equipment, String rootOid) {
		this.target = new SnmpTarget(equipment, 0L);
		// The leading dot is dropped the same way as in SnmpGet.
		this.root = new OID(rootOid.startsWith(".") ? rootOid.substring(1) : rootOid);
	}

	/** Full OID (no leading dot) to value, in walk order. */
	public Map<String, String> snmpWalkMap() {
		return walk(false);
	}

	/** OID suffix below the root (e.g. "0.26.169.1") to value. */
	public Map<String, String> getTableAsMapsSingleOid() {
		return walk(true);
	}

	private Map<String, String> walk(boolean suffixOnly) {
		// LinkedHashMap keeps the agent's walk order in the result.
		Map<String, String> result = new LinkedHashMap<String, String>();
		Snmp snmp = null;
		try {
			snmp = SnmpTarget.open();
			TreeUtils treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
			for (TreeEvent event : treeUtils.getSubtree(target.createTarget(), root)) {
				// One error discards everything collected so far, so callers get either the whole
				// subtree or only the "error" key.
				if (event.isError()) {
					result.clear();
					result.put("error", event.getErrorMessage());
					return result;
				}
				VariableBinding[] bindings = event.getVariableBindings();
				// Events without bindings are skipped rather than treated as an end or an error.
				if (bindings == null)
					continue;
				for (VariableBinding vb : bindings) {
					OID oid = vb.getOid();
					// The key is the part of the OID after the root. Root 1.3.6 and OID 1.3.6.1.5
					// give "1.5".
					String key = suffixOnly ? new OID(oid.getValue(), root.size(), oid.size() - root.size()).toString()
							: oid.toString();
					result.put(key, vb.getVariable().toString());
				}
			}
		} catch (Exception e) {
			result.clear();
			result.put("error", e.toString());
		} finally {
			SnmpGet.close(snmp);
		}
		return result;
	}
}
