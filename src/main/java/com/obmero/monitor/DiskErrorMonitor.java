/*
 * Reads a disk's SMART error log over the monitored machine's connection and fills the monitor's
 * return map with an error count and the last log line. On non-Windows machines it calls
 * DiskErrorPlatform.getUnixDiskSmartctlErrorInfo with diskName, so setDiskName has to run before
 * update. On Windows machines update returns true without writing any values. On failure the
 * return map gets an error text and its items are reset by setDefaultValue.
 */
package com.obmero.monitor;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.monitor.nls.DiskErrorMessage;
import com.obmero.monitor.tools.Platform;

import jgl.Array;

public class DiskErrorMonitor extends Monitor {
	/**
	 * 可查询的磁盘名称
	 */
	private String diskName;
	@Override
	public boolean update(EquipmentConnection equipmentconn) throws Exception {
		if (equipmentconn == null) {// 装备未连接成功
			setDefaultValue(5);
			return false;
		}
		Array errorMessages = new Array();
		if (!Platform.isWindowsType(equipmentconn)) {
			try {
				String connectiontype = equipmentconn.getConfigMap().getString("connectiontype");
				String[] errorInfo = null;
				// Only SSH connections are queried; any other connection type leaves errorInfo null
				// and lands in the error branch.
				if ("SSH".equalsIgnoreCase(connectiontype)){
					errorInfo = DiskErrorPlatform.getUnixDiskSmartctlErrorInfo(equipmentconn, diskName, errorMessages);
				}
				
				if (errorInfo!=null){
					// The last formatted line decides the case; both "not supported" and "No
					// Errors Logged" report a count of "0".
					if ("SMART Error Log not supported".equals(errorInfo[errorInfo.length-1])){
						returnValuemap.put(DiskErrorMessage.getDiskErrorCount(), "0");
						returnValuemap.put(DiskErrorMessage.getDiskerrorInfo(), errorInfo[errorInfo.length-1]);
						return true;
					}else if ("No Errors Logged".equals(errorInfo[errorInfo.length-1])){
						returnValuemap.put(DiskErrorMessage.getDiskErrorCount(), "0");
						returnValuemap.put(DiskErrorMessage.getDiskerrorInfo(), errorInfo[errorInfo.length-1]);
						return true;
					}else{
						// The count is the number of non-empty lines after the SMART data header,
						// so five such lines give "5".
						returnValuemap.put(DiskErrorMessage.getDiskErrorCount(),""+errorInfo.length);
						returnValuemap.put(DiskErrorMessage.getDiskerrorInfo(), errorInfo[errorInfo.length-1]);
						return true;
					}	
				}else{
					// The message added by the platform call becomes the reported error, for
					// example "Device format is not correct".
					returnValuemap.setError(errorMessages.at(0).toString());
					setDefaultValue(3);
					return false;
				}
			} catch (Exception e) {
				returnValuemap.setError(e.getMessage());
				setDefaultValue(3);
				return false;
			}
		}
		// Windows connections reach here and report success with nothing written to the map.
		return true;
	}

	/**
	 * 设置采集获取数据失败时的默认值
	 * @param value
	 */
	private void setDefaultValue(int value) {
		// Resets the return map so that it holds only the disk-error-info item key.
		returnValuemap.initItemsKey(new String[] {DiskErrorMessage.getDiskerrorInfo()});
	}

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

}
