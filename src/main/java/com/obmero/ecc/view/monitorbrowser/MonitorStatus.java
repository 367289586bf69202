/*
 * Mutable row bean: each setter stores its argument as given, without checks or conversion. Until
 * they are set, the string fields read null and disable reads false.
 */
package com.obmero.ecc.view.monitorbrowser;

import Siteview.DataTable;

/**
 * One row of the monitor browser's table: a monitor with its status, group, equipment, value,
 * alarm rows and times.
 */
public class MonitorStatus {
	private String monitorId;
	/**
	 * Status is plain text, so any value the caller supplies is kept unchecked.
	 */
	private String status;
	private String monitorType;
	private String equipmentName;
	private String monitorName;
	private String returnValue;
	private String equipmentId;
	/**
	 * The group name and group id are kept separately; setting one leaves the other unchanged.
	 */
	private String group;
	private String groupId;
	private String ipAddress;
	/**
	 * The start, end and last times are strings, stored in whatever format the caller gives; no
	 * parsing happens here.
	 */
	private String startTime;
	private String endTime;
	private String lastTime;
	/**
	 * Times is text as well, not a number.
	 */
	private String times;
	/**
	 * Defaults to false until setDisable is called.
	 */
	private boolean disable;
	/**
	 * Holds the caller's DataTable object itself, so changes made to that table elsewhere show
	 * through getAlarmDt.
	 */
	private DataTable alarmDt;
	// 告警条件（排序用）
	private String alarmCondition = "";

	public String getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMonitorType() {
		return monitorType;
	}

	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public String getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public DataTable getAlarmDt() {
		return alarmDt;
	}

	public void setAlarmDt(DataTable alarmDt) {
		this.alarmDt = alarmDt;
	}

	public String getAlarmCondition() {
		return alarmCondition;
	}
}
