/*
 * Looks up a monitor's equipment for the equipment tab.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import siteview.ISiteviewCustomBusObTabRelationHandle;

/** The equipment of a monitor (Monitor.EquipmentId), for the equipment tab. */
public class TestEquipmentRelationHandle implements ISiteviewCustomBusObTabRelationHandle {

	/**
	 * Loads Equipment.TestEq by the string value of the main object's EquipmentId field; ifCreate
	 * is not used.
	 */
	public BusinessObject getRelationBo(ISiteviewApi api, boolean ifCreate, BusinessObject main) throws SiteviewException {
		return api.get_BusObService().GetBusinessObject("Equipment.TestEq", main.GetField("EquipmentId").get_Value().toString());
	}
}
