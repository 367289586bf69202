/*
 * Collects a file count and total size for one directory on a monitored machine and stores them in
 * the inherited returnValuemap under DirectoryMessage keys. update picks a route by platform:
 * Windows machines are queried through WMI, and sizes are summed by walking subfolders
 * recursively; AIX, Solaris and the remaining systems run ls, wc and du over SSH through
 * DirectoryPlatform. The Windows and generic branches first check that the directory exists. When
 * it does not, they record a "directory not found" status, reset the measurement keys and return
 * false. Each branch that sets a size reports it in kilobytes.
 */
package com.obmero.monitor;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.monitor.machine.wmi.CIM_LogicalFile;
import com.obmero.monitor.nls.DirectoryMessage;
import com.obmero.monitor.tools.Platform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DirectoryMonitor extends Monitor{


	/**
	 * Directory to inspect, read on every update call; the Windows helpers take its first two
	 * characters as the drive, so a value like "C:\logs" is expected there.
	 */
	public String directoryPath;
	
	@Override
	public boolean update(EquipmentConnection equipmentconn) throws Exception {
		
	
		// Only slot 1 is read afterwards: parseDirectoryArray parses it as a double and adds to
		// it, so it must start as a numeric string such as "0" before the walk begins.
		String[] directoryInfos = new String[5];
		
		
		directoryInfos[0]="0";
		directoryInfos[1]="0";		
		
		int fileCount=0;
		double fileSizes=0;
		
		if(Platform.isWindowsType(equipmentconn)){

			// Asks WMI for the direct entries of directoryPath, fetching only the type, full name
			// and byte size that the walk below needs.
			List<CIM_LogicalFile> files = DirectoryPlatform.getDirectoryInfo(equipmentconn, directoryPath,CIM_LogicalFile.class, new HashSet<String>(Arrays.asList("FileType", "Name", "FileSize")));
			
			// A null or empty list is treated as a missing directory, so an existing but empty
			// folder also ends up on this failure path.
			if(files==null||files.size()==0){
				returnValuemap.put(DirectoryMessage.getSTATUS(), "directory not found");
				setDefaultValue();
				return false;
			}		
			
			if(files!= null)
			{
				
				// Counts only the top-level entries, folders included; files inside subfolders add
				// to the size but not to this count.
				fileCount=files.size();
				
				// The 0 passed as the running sum is a fresh accumulator for this level; the grand
				// total comes back in slot 1 of the array.
				directoryInfos=parseDirectoryArray(files,equipmentconn,fileSizes,directoryInfos);
				returnValuemap.put(DirectoryMessage.getFILE_COUNT(), fileCount+"");
				returnValuemap.put(DirectoryMessage.getSIZE(), convertSize(directoryInfos[1]));
				
			}
				
		}else if("FreeBSD".equalsIgnoreCase(equipmentconn.getOs())){
			// no values are collected for FreeBSD
		}
		else if("AIX".equalsIgnoreCase(equipmentconn.getOs())){
			// AIX has its own counting helper because it must send the command through an
			// interactive shell.
			String commandPrefix="ls -al ";
			String count = DirectoryPlatform.getAIXFilesInDirectory(equipmentconn, directoryPath,commandPrefix);
			
			// du -sk already prints kilobytes, so on AIX and Solaris the value is stored as
			// printed, without convertSize.
			String fileSize=DirectoryPlatform.getLinuxDirectorySize(equipmentconn, directoryPath,"du -sk ");
			returnValuemap.put(DirectoryMessage.getFILE_COUNT(), count);
			returnValuemap.put(DirectoryMessage.getSIZE(), fileSize);
		}else if("Sun Solaris".equalsIgnoreCase(equipmentconn.getOs())){
			String commandPrefix="ls -al ";
			String count = DirectoryPlatform.getLinuxFilesInDirectory(equipmentconn, directoryPath, commandPrefix);
			String fileSize=DirectoryPlatform.getLinuxDirectorySize(equipmentconn, directoryPath,"du -sk ");
			returnValuemap.put(DirectoryMessage.getFILE_COUNT(), count);
			returnValuemap.put(DirectoryMessage.getSIZE(), fileSize);
			
		}else{		
			
			
			// The helper returns the raw output of the OS's "directoryexists" command, and only
			// the exact strings "Not exist" and "exist" are acted on.
			String isExist=DirectoryPlatform.getLinuxIsExistDirectory(equipmentconn, directoryPath);
			
			if(isExist.equals("Not exist")){
				returnValuemap.put(DirectoryMessage.getSTATUS(), "directory not found");
				setDefaultValue();
				return false;
			}
			
			// Any other output falls through with no count or size recorded, but update still
			// returns true.
			if(isExist.equals("exist")){
				String commandPrefix="ls -al  ";
				
				String count = DirectoryPlatform.getLinuxFilesInDirectory(equipmentconn, directoryPath, commandPrefix);
				
				// du -sb prints bytes, so convertSize divides by 1024 to match the kilobyte unit
				// of the other branches.
				String fileSize=DirectoryPlatform.getLinuxDirectorySize(equipmentconn, directoryPath,"du -sb ");
				returnValuemap.put(DirectoryMessage.getFILE_COUNT(), count);
				returnValuemap.put(DirectoryMessage.getSIZE(), convertSize(fileSize));
			}
			
		}
		
		return true;
		
	}
	
	
	/**
	 * Used on the not-found paths so that the file-count and size keys are still passed to
	 * initItemsKey when no values were measured.
	 */
	private void  setDefaultValue(){
		returnValuemap.initItemsKey(new String[]{DirectoryMessage.getFILE_COUNT()});
		returnValuemap.initItemsKey(new String[]{DirectoryMessage.getSIZE()});
	}
	
	/**
	 * Depth-first walk. Each folder entry triggers a new WMI query by its full name and a
	 * recursive call with its own zero sum. Each file adds its FileSize to this level's local sum,
	 * and that sum is added to directoryInfos[1] once the loop ends.
	 */
	private String[] parseDirectoryArray(List<CIM_LogicalFile> files,EquipmentConnection equipmentconn ,double fileSizes,String[] directoryInfos) throws Exception{
		
	for(int i=0;i<files.size();i++)
	{
		CIM_LogicalFile file = files.get(i);
		
		List<CIM_LogicalFile> subFolderFiles;
		
		if(file.getFileType().equals("File Folder")){
			String fileName=file.getName();
			subFolderFiles=DirectoryPlatform.getDirectoryInfo(equipmentconn, fileName,CIM_LogicalFile.class, new HashSet<String>(Arrays.asList("FileType", "Name", "FileSize")));
			// The recursive call writes its subtree's bytes into the shared array, so the
			// assignment keeps the same array with the subtotal already added.
			directoryInfos=parseDirectoryArray(subFolderFiles,equipmentconn,0,directoryInfos);
		}
		
		
		if(file.getFileType().equals("File Folder")==false){
		
			double fileSize=file.getFileSize();
			fileSizes=fileSizes+fileSize;
		}
	
	}
	
	// Example: files of 100 and 200 bytes plus a folder holding one 50-byte file; the recursion
	// leaves "50.0", then this level adds 300, giving "350.0".
	directoryInfos[1]=(Double.parseDouble(directoryInfos[1])+fileSizes)+"";
	
	return directoryInfos;
	}
	

	/**
	 * Bytes to kilobytes with at most two decimals; Locale.ROOT keeps '.' as the separator.
	 * Example: "350.0" becomes 0.341796875 and formats as "0.34".
	 */
	private static String convertSize(String fileSize){
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return df.format(Double.parseDouble(fileSize)/1024);
		}
	
	
	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

}
