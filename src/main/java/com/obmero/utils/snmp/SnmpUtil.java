package com.obmero.utils.snmp;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.util.CommUtils;
import com.obmero.utils.db.DBQueryUtils;

/** SNMP requests to the agent of an equipment record (see SnmpTarget for the fields read). */
public class SnmpUtil {

	public static SnmpGet getSnmpGet(BusinessObject machineBo, String oid) throws SiteviewException {
		// A timeout of 0 means the record's own Timeout field is used.
		return getSnmpGet(machineBo, oid, 0L);
	}

	/** @param timeout ms; 0 for the record's own */
	public static SnmpGet getSnmpGet(BusinessObject machineBo, String oid, long timeout) throws SiteviewException {
		// The record's fields are read here, once; later changes to the record do not reach this
		// SnmpGet.
		return new SnmpGet(new SnmpTarget(CommUtils.convertDataRow2Map(machineBo), timeout), new String[] { oid });
	}

	public static SnmpGet getSnmpGet(BusinessObject machineBo, String[] oids) throws SiteviewException {
		// Always uses the record's own timeout.
		return new SnmpGet(new SnmpTarget(CommUtils.convertDataRow2Map(machineBo), 0L), oids);
	}

	public static SnmpWalk getSnmpWalkFromMachineBo(BusinessObject machineBo, String rootOid) throws SiteviewException {
		return new SnmpWalk(CommUtils.convertDataRow2Map(machineBo), rootOid);
	}

	/** Walk on the equipment of the monitor record (its EquipmentId). */
	public static SnmpWalk getSnmpWalkFromMonitorBo(BusinessObject monitorBo, String rootOid, ISiteviewApi api)
			throws SiteviewException {
		String equipmentRecid = monitorBo.GetField("EquipmentId").get_Value().toString();
		BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", equipmentRecid, "Equipment", api);
		// Missing equipment becomes an exception, so the caller never gets a walk with no agent.
		if (machineBo == null)
			throw new SiteviewException("Equipment " + equipmentRecid + " not found.");
		return getSnmpWalkFromMachineBo(machineBo, rootOid);
	}
}
