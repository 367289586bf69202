/*
 * Finds the disks of the machine a monitor belongs to and lets the user pick from them in a
 * dialog. runHardDisk reads the monitor's EquipmentId and GroupId. For a group under the "se"
 * node, or one whose node is missing from the tree, it opens a direct connection and queries WMI
 * on Windows or a shell command on Unix. Otherwise it asks the node's remote agent, through ECF
 * when that bundle is installed or by sending a request and polling for the reply. The names
 * found, together with the list from filterMonitorNames, go to GetMonitorDataNamesDialog, and the
 * user's selection is returned.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.agentservice.ReceiveMessageContainer;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecf.rservice.utils.ECFOperatingServer;
import com.obmero.monitor.nls.DiskErrorMessage;
import com.obmero.monitor.tools.GetMonitorDataNamesDialog;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeRootObject;
import com.obmero.utils.tree.EccTreeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * 作为UI的associate实时调用查询关联机器整个磁盘命令,并且返回出去选择出界面需要的磁盘
 * 
 */
public class GetDiskErrorInfo {

	/**
	 * 实时切换查询所有硬盘
	 * 
	 * @param bo
	 * @return
	 * @throws Exception 
	 */
	public static List<String> runHardDisk(BusinessObject bo) throws Exception {
		List<String> diskNames = null;
		EquipmentConnection equipmentconn = null;
		String equipmentRecid = null;
		List<String> names = null;
		try{
			equipmentRecid = bo.GetField("EquipmentId").get_Value().toString();
			String groupId = bo.GetField("GroupId").get_Value().toString();
			TreeGroupObject group = (TreeGroupObject) EccTreeData.treemodles.get(groupId);
			String nodeId = group.getNodeid();
			// Only this branch opens a direct connection to the machine; the other branch goes
			// through the node's agent.
			if (nodeId.equals("se") || EccTreeData.treemodles.get(nodeId) == null) {
				BusinessObject equipmentBo = ConnectionBroker.get_SiteviewApi().get_BusObService().GetBusinessObject("equipment", "Recid", equipmentRecid);
				String equipmentType = equipmentBo.GetField("EquipmentType").get_NativeValue().toString();
				equipmentconn = EquipmentConnectionManager.getEquipmentConnction(equipmentRecid);
				// The type is compared ignoring case. Any type other than Windows or Unix leaves
				// diskNames null, and null is returned.
				if ("Windows".toUpperCase().equals(equipmentType.toUpperCase())) {
					diskNames = getDiskName(equipmentconn);
				} else if ("Unix".toUpperCase().equals(equipmentType.toUpperCase())) {
					diskNames = getUnixHardDiskName(equipmentconn);
				}
				if (diskNames == null || diskNames.size() == 0) {
					// Returning here still runs the finally block, so the connection is released.
					return null;
				}
			} else {
				TreeRootObject treeroot = (TreeRootObject) EccTreeData.treemodles.get(nodeId);
				if (treeroot.getMac() != null && treeroot.getMac().length() > 0) { // 节点有mac地址时才查询
					if (Platform.getBundle("com.obmero.ecf.rservice") == null){
						String id = Operating.getNeedMonitoringInfo(treeroot.getMac(),bo,5); 
						// The reply is polled once a second, up to ten times, so a missing reply
						// costs about ten seconds and ends with diskNames null.
						for (int i = 0; i < 10; i++){
							Thread.sleep(1000);
							byte[] message = ReceiveMessageContainer.getInstance().removeMessage(id);
							if (message != null){
								diskNames = ParsingMessage.getDiskNames(message);
								break;
							}
						}
					} else {
						diskNames = ECFOperatingServer.getNeedMonitoringInfo(nodeId,equipmentRecid,bo.GetField("MonitorType").get_Value().toString(),
								5);
					}
				}
			}
			List<String> filternames = com.obmero.monitor.tools.Platform.filterMonitorNames(ConnectionBroker.get_SiteviewApi(), equipmentRecid, "DiskError", "diskName");
			GetMonitorDataNamesDialog dialog = new GetMonitorDataNamesDialog(null,diskNames,bo,DiskErrorMessage.get().HARD_DISK_TITLE,filternames,"HardDisk");
			dialog.open();
			names = dialog.getNames();
		}catch(Exception e){
		} finally {
			if (equipmentconn != null){
				// The connection is released even when an exception occurs after it was opened.
				EquipmentConnectionManager.releaseEquipmentConnction(equipmentRecid, equipmentconn);
			}
		}
		// Null means no disks were found, even if the dialog was shown; otherwise the dialog's
		// selection is returned.
		if (diskNames == null || diskNames.size() == 0) {
			return null;
		}
		return names;
	}
	

	/**
	 * 获取硬盘名称
	 * 
	 * @param equipmentconn
	 * @return
	 * @throws Exception
	 */
	public static List<String> getDiskName(EquipmentConnection equipmentconn)
			throws Exception {
		return DiskErrorPlatform.getWindowsAllDiskName(equipmentconn);
	}

	/**
	 * Unix环境下获取硬盘名称
	 * 
	 * @param equipmentconn
	 * @return
	 * @throws SiteviewException
	 * @throws IOException
	 */
	public static List<String> getUnixHardDiskName(
			EquipmentConnection equipmentconn) throws SiteviewException,
			IOException {
		String connectiontype = equipmentconn.getConfigMap().getString(
				"connectiontype");
		List<String> list = null;
		// SSH reads names through a session command and Telnet through a df-style listing, so the
		// two return different name forms.
		if ("SSH".equalsIgnoreCase(connectiontype)) {
			list = DiskErrorPlatform.getUnixAllHardDiskName(equipmentconn);
		} else if ("Telnet".equalsIgnoreCase(connectiontype)) {
			list = DiskErrorPlatform.getTelnetUnixAllDiskName(equipmentconn);
		}
		List<String> diskNames = new ArrayList<String>();
		// An unknown connection type leaves list null and throws here. A bare name gets the prefix
		// "/dev/", e.g. "sda" becomes "/dev/sda"; Telnet's "/dev/sda(/)" is already a path.
		for (int i = 0; i < list.size(); i++) {
			diskNames.add(list.get(i).startsWith("/") ? list.get(i) : "/dev/" + list.get(i));
		}
		return diskNames;
	}
}
