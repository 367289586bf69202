/*
 * Calls GetSnmpDiskNames.executeFunct with the EQUIPMENT_ID of an SNMPUnix equipment and checks
 * the list of DISK_NAME and OID maps it returns. For a group with no nodeid, the SNMP agent at the
 * test host is queried for mount paths. For a group on node2, registered only in
 * EccTreeData.treemodles, the result must be empty and must come back quickly.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi;
import com.obmero.utils.entities.TreeRootObject;
import com.obmero.utils.tree.EccTreeData;

/** The function extension giving the disks of an equipment for SnmpDisk monitors. */
public class GetSnmpDiskNamesTest {

	@Test
	public void disksOfAnEquipmentOfThisProgramsNodeComeFromItsAgent() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject group = KernelTestStore.create(api, "EccGroup", "GroupName", "local");
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SNMPUnix", "GroupId",
				group.get_RecId(), "ServerAddress", KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort(),
				"Community", "public", "SnmpVersion", "v2c");
		EccTreeData.load(api);
		Map<String, String> params = new HashMap<String, String>();
		params.put("EQUIPMENT_ID", eq.get_RecId());

		// Each entry pairs a mount path with an OID under 1.3.6.1.2.1.25.2.3.1.3, the
		// hrStorageDescr column of the Host Resources MIB, followed by the storage index.
		List<Map<String, String>> disks = new GetSnmpDiskNames().executeFunct(api, params);
		Map<String, String> root = null;
		for (Map<String, String> disk : disks) {
			assertTrue(disk.toString(), disk.get("DISK_NAME").startsWith("/")
					&& disk.get("OID").startsWith("1.3.6.1.2.1.25.2.3.1.3."));
			// The root file system must be among the disks returned.
			if (disk.get("DISK_NAME").equals("/"))
				root = disk;
		}
		assertTrue(disks.toString(), root != null);
	}

	@Test
	public void aRemoteNodeWhoseAgentCannotBeAskedGivesNoDisks() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject group = KernelTestStore.create(api, "EccGroup", "GroupName", "remote", "nodeid", "node2");
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SNMPUnix", "GroupId",
				group.get_RecId(), "ServerAddress", KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort());
		EccTreeData.load(api);
		// Added after load, so the node2 entry is present in the tree models when executeFunct
		// runs.
		EccTreeData.treemodles.put("node2", new TreeRootObject("node2", "node2", "02:00:00:00:00:02"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("EQUIPMENT_ID", eq.get_RecId());

		// no agent service runs here: the request is not sent and no reply is waited for
		long start = System.currentTimeMillis();
		assertEquals(0, new GetSnmpDiskNames().executeFunct(api, params).size());
		// The call must finish within five seconds.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
