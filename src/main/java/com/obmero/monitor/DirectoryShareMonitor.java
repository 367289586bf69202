/*
 * Checks whether a Windows directory share is reachable and records "Share" or "Not Share" under
 * the ShareStatus key of the monitor's result map. The server address and credentials come from
 * the equipment's data map, and the result map is then passed to the base monitor update.
 */
package com.obmero.monitor;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.monitor.nls.DirectoryShareMessage;
import com.obmero.monitor.tools.Platform;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class DirectoryShareMonitor extends Monitor {

	public String directoryPath;

	@Override
	public boolean update(EquipmentConnection equipmentconn) throws Exception {

		// Without a connection the status item is reset and the base update is skipped entirely.
		if (equipmentconn == null) {
			setDefaultValue();
			return false;
		}

		SmbFile smbFile = null;

		String ip = Platform.getDataMap(equipmentRecid).getString("ServerAddress");
		String user = Platform.getDataMap(equipmentRecid).getString("username");
		String pw = Platform.getDataMap(equipmentRecid).getString("passwd");
		// On other platforms no status is written before the base update runs.
		if (Platform.isWindowsType(equipmentconn)) {
			
			if(!this.directoryPath.startsWith("\\")){
				returnValuemap.put(DirectoryShareMessage.getShareStatus(), "path error,e.\\path");
			}else{
				 String shareUrl = "smb://" + this.directoryPath.substring(2, this.directoryPath.length()).replaceAll("\\\\", "/"); 
					NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(ip, user, pw);
					try {
						smbFile = new SmbFile(shareUrl, auth);
						// A missing path is reported and the status item reset, while any access
						// or authentication error below also counts as not shared.
						if (!smbFile.exists()) {
							returnValuemap.put(DirectoryShareMessage.getShareStatus(), "Not Share");
							setDefaultValue();
						} else {
							returnValuemap.put(DirectoryShareMessage.getShareStatus(), "Share");
						}
					} catch (Exception e) {
						returnValuemap.put(DirectoryShareMessage.getShareStatus(), "Not Share");
					}
			}
			
		}

		return super.update(equipmentconn);
	}

	private void setDefaultValue() {

		returnValuemap.initItemsKey(new String[] { DirectoryShareMessage.getShareStatus() });
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

}
