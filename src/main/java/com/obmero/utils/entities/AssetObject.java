/*
 * Plain mutable holder for one inspected asset's identity, brand and model, owners, run state and
 * fault details; every field is a String with no validation or derived value. Each getter returns
 * the stored field as set and each setter overwrites it. The asset table's label provider reads
 * these getters directly to fill its columns.
 */
package com.obmero.utils.entities;

/**
 *巡检资产 
 */
public class AssetObject {

	/**
	 * Stays null until setId is called; nothing in this class generates or checks it.
	 */
	private String id;
	//资产名
	private String assetName;
	//资产编号 
	private String assetCode;
	//资产IP
	private String assetIp;
	//品牌
	private String brands;
	//规格型号
	private String specification;
	//品牌规格型号
	private String brandsSpecification;
	//所属负责人
	private String ownersLeader;
	//运维负责人
	private String operationsLeader;
	//异常状况，状态
	private String runState;
	//大故障
	private String bigFaultId;
	//小故障
	private String smallFaultId;
	//故障类别
	private String faultTypeId;
	//异常现象及处理内容
	private String faultHandlerContent;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAssetName() {
		return assetName;
	}
	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}
	public String getAssetCode() {
		return assetCode;
	}
	public void setAssetCode(String assetCode) {
		this.assetCode = assetCode;
	}
	
	/**
	 * Holds whatever status text the caller set; no set of allowed values is enforced here.
	 */
	public String getRunState() {
		return runState;
	}
	public void setRunState(String runState) {
		this.runState = runState;
	}
	public String getFaultHandlerContent() {
		return faultHandlerContent;
	}
	public void setFaultHandlerContent(String faultHandlerContent) {
		this.faultHandlerContent = faultHandlerContent;
	}
	public String getAssetIp() {
		return assetIp;
	}
	public void setAssetIp(String assetIp) {
		this.assetIp = assetIp;
	}
	/**
	 * The three fault fields are stored as separate string ids, so keeping them consistent with
	 * each other is left to the caller.
	 */
	public String getBigFaultId() {
		return bigFaultId;
	}
	public void setBigFaultId(String bigFaultId) {
		this.bigFaultId = bigFaultId;
	}
	public String getSmallFaultId() {
		return smallFaultId;
	}
	public void setSmallFaultId(String smallFaultId) {
		this.smallFaultId = smallFaultId;
	}
	public String getFaultTypeId() {
		return faultTypeId;
	}
	public void setFaultTypeId(String faultTypeId) {
		this.faultTypeId = faultTypeId;
	}
	public String getBrands() {
		return brands;
	}
	public void setBrands(String brands) {
		this.brands = brands;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	/**
	 * Returns only the value given to setBrandsSpecification; it is never rebuilt from brands and
	 * specification, so it can differ from them. The asset table joins getBrands and
	 * getSpecification itself instead of reading this.
	 */
	public String getBrandsSpecification() {
		return brandsSpecification;
	}
	public void setBrandsSpecification(String brandsSpecification) {
		this.brandsSpecification = brandsSpecification;
	}
	public String getOwnersLeader() {
		return ownersLeader;
	}
	public void setOwnersLeader(String ownersLeader) {
		this.ownersLeader = ownersLeader;
	}
	public String getOperationsLeader() {
		return operationsLeader;
	}
	public void setOperationsLeader(String operationsLeader) {
		this.operationsLeader = operationsLeader;
	}
	
	
}
