package com.obmero.monitor.machine.wmi;

/** WMI class CIM_LogicalFile (files and folders): the properties read here. */
public class CIM_LogicalFile {

	private String fileType;
	private String name;
	/**
	 * Stays 0 when FileSize was not among the queried fields.
	 */
	private long fileSize;

	/** e.g. "File Folder" for a folder. */
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/** The full path, e.g. "c:\\data\\a.txt". */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Size in bytes. */
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
