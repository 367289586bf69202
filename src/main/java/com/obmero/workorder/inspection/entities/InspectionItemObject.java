/*
 * Mutable holder for one inspection item: its name, security group, planned time, inspector id
 * with a separate display name, an enabled flag, and audit fields. All accessors just read or
 * overwrite fields, and nothing is validated or parsed.
 */
package com.obmero.workorder.inspection.entities;

/**
 * 巡检项
 */
public class InspectionItemObject {
	//Id
	private String recId;
	//项名称
	private String itemName;
	//安全组
	private String safeGroup;
	//计划时间
	private String planTime;
	//巡检人ID
	private String inspectionUser;
	//巡检人	
	private String inspectionDisplay;
	//是否启动
	private boolean flag;
	/**
	 * The audit fields are plain strings set by the caller; this class never fills them in or
	 * keeps them consistent with each other.
	 */
	private String createdBy;
	private String creater;
	private String createdDateTime;
	private String lastModBy;
	private String lastModDateTime;
	public String getRecId() {
		return recId;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getSafeGroup() {
		return safeGroup;
	}
	public void setSafeGroup(String safeGroup) {
		this.safeGroup = safeGroup;
	}
	/**
	 * Kept as a string exactly as given; no date format is checked here.
	 */
	public String getPlanTime() {
		return planTime;
	}
	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}
	/**
	 * The inspector id and display text are set independently, so the caller must keep them
	 * matched.
	 */
	public String getInspectionUser() {
		return inspectionUser;
	}
	public void setInspectionUser(String inspectionUser) {
		this.inspectionUser = inspectionUser;
	}
	public String getInspectionDisplay() {
		return inspectionDisplay;
	}
	public void setInspectionDisplay(String inspectionDisplay) {
		this.inspectionDisplay = inspectionDisplay;
	}
	
	/**
	 * False by default until setFlag(true) is called.
	 */
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreatedDateTime() {
		return createdDateTime;
	}
	public void setCreatedDateTime(String createdDateTime) {
		this.createdDateTime = createdDateTime;
	}
	public String getLastModBy() {
		return lastModBy;
	}
	public void setLastModBy(String lastModBy) {
		this.lastModBy = lastModBy;
	}
	public String getLastModDateTime() {
		return lastModDateTime;
	}
	public void setLastModDateTime(String lastModDateTime) {
		this.lastModDateTime = lastModDateTime;
	}
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	
	
}
