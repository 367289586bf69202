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


	public String directoryPath;
	
	@Override
	public boolean update(EquipmentConnection equipmentconn) throws Exception {
		
	
		String[] directoryInfos = new String[5];
		
		
		directoryInfos[0]="0";
		directoryInfos[1]="0";		
		
		int fileCount=0;
		double fileSizes=0;
		
		if(Platform.isWindowsType(equipmentconn)){

			List<CIM_LogicalFile> returns = DirectoryPlatform.getDirectoryInfo(equipmentconn, directoryPath,CIM_LogicalFile.class, new HashSet<String>(Arrays.asList("FileType", "Name", "FileSize")));
			
			if(returns==null||returns.size()==0){
				returnValuemap.put(DirectoryMessage.getSTATUS(), "directory not found");
				setDefaultValue();
				return false;
			}		
			
			if(returns!= null)
			{
				
				fileCount=returns.size();
				
				directoryInfos=parseDirectoryArray(returns,equipmentconn,fileSizes,directoryInfos);
				returnValuemap.put(DirectoryMessage.getFILE_COUNT(), fileCount+"");
				returnValuemap.put(DirectoryMessage.getSIZE(), convertSize(directoryInfos[1]));
				
			}
				
		}else if("FreeBSD".equalsIgnoreCase(equipmentconn.getOs())){
			// no values are collected for FreeBSD
		}
		else if("AIX".equalsIgnoreCase(equipmentconn.getOs())){
			String monitorType="ls -al ";
			String count = DirectoryPlatform.getAIXFilesInDirectory(equipmentconn, directoryPath,monitorType);
			
			String fileSize=DirectoryPlatform.getLinuxDirectorySize(equipmentconn, directoryPath,"du -sk ");
			returnValuemap.put(DirectoryMessage.getFILE_COUNT(), count);
			returnValuemap.put(DirectoryMessage.getSIZE(), fileSize);
		}else if("Sun Solaris".equalsIgnoreCase(equipmentconn.getOs())){
			String monitorType="ls -al ";
			String count = DirectoryPlatform.getLinuxFilesInDirectory(equipmentconn, directoryPath, monitorType);
			String fileSize=DirectoryPlatform.getLinuxDirectorySize(equipmentconn, directoryPath,"du -sk ");
			returnValuemap.put(DirectoryMessage.getFILE_COUNT(), count);
			returnValuemap.put(DirectoryMessage.getSIZE(), fileSize);
			
		}else{		
			
			
			String isExist=DirectoryPlatform.getLinuxIsExistDirectory(equipmentconn, directoryPath);
			
			if(isExist.equals("Not exist")){
				returnValuemap.put(DirectoryMessage.getSTATUS(), "directory not found");
				setDefaultValue();
				return false;
			}
			
			if(isExist.equals("exist")){
				String monitorType="ls -al  ";
				
				String count = DirectoryPlatform.getLinuxFilesInDirectory(equipmentconn, directoryPath, monitorType);
				
				String fileSize=DirectoryPlatform.getLinuxDirectorySize(equipmentconn, directoryPath,"du -sb ");
				returnValuemap.put(DirectoryMessage.getFILE_COUNT(), count);
				returnValuemap.put(DirectoryMessage.getSIZE(), convertSize(fileSize));
			}
			
		}
		
		return true;
		
	}
	
	
	private void  setDefaultValue(){
		returnValuemap.initItemsKey(new String[]{DirectoryMessage.getFILE_COUNT()});
		returnValuemap.initItemsKey(new String[]{DirectoryMessage.getSIZE()});
	}
	
	private String[] parseDirectoryArray(List<CIM_LogicalFile> returns,EquipmentConnection equipmentconn ,double fileSizes,String[] directoryInfos) throws Exception{
		
	for(int i=0;i<returns.size();i++)
	{
		CIM_LogicalFile directoryInfo = returns.get(i);
		
		List<CIM_LogicalFile> returnsTwo;
		
		if(directoryInfo.getFileType().equals("File Folder")){
			String fileName=directoryInfo.getName();
			returnsTwo=DirectoryPlatform.getDirectoryInfo(equipmentconn, fileName,CIM_LogicalFile.class, new HashSet<String>(Arrays.asList("FileType", "Name", "FileSize")));
			directoryInfos=parseDirectoryArray(returnsTwo,equipmentconn,0,directoryInfos);
		}
		
		
		if(directoryInfo.getFileType().equals("File Folder")==false){
		
			double fileSize=directoryInfo.getFileSize();
			fileSizes=fileSizes+fileSize;
		}
	
	}
	
	directoryInfos[1]=(Double.parseDouble(directoryInfos[1])+fileSizes)+"";
	
	return directoryInfos;
	}
	

	private static String convertSize(String fileSize){
		String str = null;
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		str = df.format(Double.parseDouble(fileSize)/1024);
		return str;
		}
	
	
	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

}
