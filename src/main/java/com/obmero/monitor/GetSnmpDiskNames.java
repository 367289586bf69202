/*
 * Turns an equipment record ID into a list of SNMP disk entries, each a map with "OID" and
 * "DISK_NAME" keys. executeFunct looks up the equipment and the node its group is deployed on. It
 * then either walks the disk OID locally or asks a remote node for the names and polls for its
 * reply. Both paths hand an OID-to-value map and the equipment type to parsingDiskInfoMap. That
 * method keeps only values it can read as Windows drives or Unix mount paths.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obmero.ecc.agentservice.ReceiveMessageContainer;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.monitor.tools.SnmpTools;
import com.obmero.sam.message.SamProto;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeRootObject;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.snmp.SnmpWalk;
import com.obmero.utils.tree.EccTreeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import siteview.IFunctionExtension;

/**
 * 功能扩展插件<br>
 * 用于SnmpDisk监测器的监测名字为磁盘的名字
 */
public class GetSnmpDiskNames implements IFunctionExtension {

    /**
     * 磁盘OID
     */
    private static String DISK_OID = "1.3.6.1.2.1.25.2.3.1.3";

    /**
     * 1.根据传入的机器id，判断这个机器部署在那台服务器上<br>
     * 2.判断机器id所属的类型<针对SNMP机器><br>
     * 3.根据是否部署和机器类型进行不同的操作
     */
    public List<Map<String, String>> executeFunct(ISiteviewApi api, Map<String, String> inputParamMap) {
        String equipmentRecid = inputParamMap.get("EQUIPMENT_ID");
        List<Map<String, String>> disk_list = null;
        try {
            // The equipment's group in the in-memory tree gives the node ID that decides where the
            // disk names are fetched.
            BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", equipmentRecid, "Equipment", api);
            String equipmentType = machineBo.GetField("EquipmentType").get_NativeValue().toString();
            String groupId = machineBo.GetField("groupId").get_Value().toString();
            TreeGroupObject group = (TreeGroupObject) EccTreeData.treemodles.get(groupId);
            String nodeId = group.getNodeid();

            /*
             * 如果没有部署到别的节点上就直接在群集中心运行，
             * 其中se表示群集中心
             */
            if (nodeId.equals("se") || (EccTreeData.treemodles.get(nodeId) == null)) {
                disk_list = getSnmpDiskNames_Localhost(api, inputParamMap);
            } else {
                String monitorType = "SnmpDisk";
                disk_list = getSnmpDiskNames_DistributedNode(monitorType, nodeId, machineBo.get_RecId(), equipmentType);
            }
        } catch (SiteviewException e) {
            e.printStackTrace();
        }
        // This stays null if the lookup throws SiteviewException, whereas both helper paths return
        // an empty list when they find nothing.
        return disk_list;
    }

    /**
     * 1.通过需要获取的监测类型，调用Operating中的方法发送命令给对应节点<br>
     * 2.在ReceiveMessageContainer中获取对应节点回复的信息（有超时时间）<br>
     * 
     * @return 磁盘的名字及OID
     */
    public List<Map<String, String>> getSnmpDiskNames_DistributedNode(String monitorType, String nodeId,
            String machineId, String equipmentType) {
        Map<String, String> map = null;
        TreeRootObject treeroot = (TreeRootObject) EccTreeData.treemodles.get(nodeId);
        // Without a MAC no command is sent and map stays null, so the result is an empty list.
        if (treeroot.getMac() != null && treeroot.getMac().length() > 0) {
            try {
                String id = Operating.getNeedMonitoringNamesInfo(treeroot.getMac(), monitorType, machineId, 5);
                // Polls up to ten times with a one-second sleep before each try, giving the node
                // about ten seconds to answer; the first reply found is parsed and ends the loop.
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // The reply is looked up by the ID returned when the command was sent, and
                    // removed from the container as it is read.
                    byte[] message = ReceiveMessageContainer.getInstance().removeMessage(id);
                    if (message != null) {
                        SamProto.Sam sam = SamProto.Sam.parseFrom(message);
                        List<SamProto.GetInfo> getinfos = sam.getOperationMonitor().getGetInfoList();
                        if (map == null) {
                            map = new HashMap<String, String>();
                        }
                        for (SamProto.GetInfo getInfo : getinfos) {
                            // Each GetInfo ID becomes the OID key and its name the raw value, so
                            // the map has the same shape as a local SNMP walk.
                            map.put(getInfo.getId(), getInfo.getName());
                        }
                        break;
                    }
                }
            } catch (SiteviewException e) {
                e.printStackTrace();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return parsingDiskInfoMap(map, equipmentType);
    }

    /**
     * 本地在群集中心运行则用ECC提供的接口获取<br>
     * 
     * @return 磁盘的名字及OID
     */
    public List<Map<String, String>> getSnmpDiskNames_Localhost(ISiteviewApi api, Map<String, String> inputParamMap) {
        String equipmentRecid = inputParamMap.get("EQUIPMENT_ID");
        SnmpWalk snmpWalk = null;
        String equipmentType = "";
        try {
            // While the scheduler runs, the equipment's DataMap from EquipmentConnectionManager is
            // walked; otherwise the equipment record is read from the database and walked.
            if (EccSchedulerManager.isStartScheduler()) {
                DataMap datamap = EquipmentConnectionManager.getEquipmentDataMap(equipmentRecid);
                snmpWalk = SnmpTools.getSnmpWalkFromDataMap(datamap, DISK_OID);
                equipmentType = datamap.getString("EquipmentType");
            } else {
                BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", equipmentRecid,
                        "Equipment", api);
                snmpWalk = SnmpUtil.getSnmpWalkFromMachineBo(machineBo, DISK_OID);
                equipmentType = machineBo.GetField("EquipmentType").get_NativeValue().toString();
            }
        } catch (SiteviewException e) {
            e.printStackTrace();
        }
        // If the SiteviewException above was caught, snmpWalk is still null and no disks are given.
        Map<String, String> map = snmpWalk == null ? null : snmpWalk.snmpWalkMap();
        return parsingDiskInfoMap(map, equipmentType);
    }

    /**
     * 根据snmpWalk获取的OID-值对来解析磁盘的信息<br>
     * 
     * @return 磁盘的名字及OID
     */
    public List<Map<String, String>> parsingDiskInfoMap(Map<String, String> map, String equipmentType) {
        List<Map<String, String>> disk_list = new ArrayList<Map<String, String>>();
        // 节点未在超时时间内回复时没有数据
        if (map == null) {
            return disk_list;
        }
        // Values here must contain a drive separator, either as plain text or as colon-separated
        // hex bytes; everything else is dropped.
        if (equipmentType.equalsIgnoreCase("SNMPWindows")) {
            for (String oid : map.keySet()) {
                Map<String, String> disk = new HashMap<String, String>();
                String diskname = map.get(oid);
                // For example "C:\ Label:System" gives afterDrive " Label:System", which is not
                // empty, so the name becomes "C"; a bare "C:\" has empty afterDrive and is
                // skipped.
                if (diskname.contains(":\\")) {
                    String afterDrive = diskname.substring(diskname.indexOf(":\\") + 2, diskname.length());
                    if (afterDrive.length() == 0) {
                        continue;
                    }
                    diskname = diskname.substring(0, diskname.indexOf(":\\"));
                    disk.put("OID", oid);
                    disk.put("DISK_NAME", diskname);
                } else if (diskname.contains("3a:5c")) {
                    StringBuilder sb = new StringBuilder();
                    // Each colon-separated piece is parsed as a base-16 number and appended as one
                    // char; the rebuilt text is then cut at the drive separator like the plain
                    // form.
                    String[] names = diskname.split(":");
                    for (String nameChar : names) {
                        sb.append((char) Integer.parseInt(nameChar, 16));
                    }
                    diskname = sb.toString();
                    diskname = diskname.substring(0, diskname.indexOf(":\\"));
                    disk.put("OID", oid);
                    disk.put("DISK_NAME", diskname);
                }
                // Values that match neither form leave disk empty and are dropped.
                if (!disk.isEmpty()) {
                    disk_list.add(disk);
                }
            }
        } else if (equipmentType.equalsIgnoreCase("SNMPUnix")) {
            for (String oid : map.keySet()) {
                Map<String, String> disk = new HashMap<String, String>();
                String diskname = map.get(oid);
                // Only values starting with "/" are kept, so "/var" is listed while a non-path
                // value such as a memory entry is not.
                if (diskname.startsWith("/")) {
                    disk.put("OID", oid);
                    disk.put("DISK_NAME", diskname);
                }
                if (!disk.isEmpty()) {
                    disk_list.add(disk);
                }
            }
        }
        // Equipment types other than SNMPWindows and SNMPUnix (case-insensitive) get an empty
        // list.
        return disk_list;
    }

}
