/*
 * Tree node for a security group. The constructor sets the name and an empty child list, and
 * addChild and removeChild change that list in place. The parent reference and the parentCode
 * string are separate fields, and keeping either consistent with the children lists is left to
 * whoever builds the tree.
 */
package com.obmero.workorder.inspection.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全组实体
 *
 */
public class OrgVO {
	    /**
	     * Starts as an empty list. If setChildren is given null, later calls to addChild,
	     * removeChild and hasChildren throw NullPointerException.
	     */
	    private List<OrgVO> children;
	    //安全组Id
	    private String  safetyGroupId;
	    //安全组名称
	    private String  organizationName;
	    //安全组Code
	    private String code;
	    //安全组ParentCode
	    private String parentCode;
	    //OrgVO Parent
	    private OrgVO parent;
	    //orgDesc 
	    private String orgDesc;
	    //maplv
	    private  String mapLv;
	    //IN_HOST
	    private String in_host;


	    public OrgVO(String organizationName) {
	        setOrganizationName(organizationName);
	        children = new ArrayList<OrgVO>();
	    }

	    /**
	     * Does not set the child's parent and does not check for duplicates, so the same node can
	     * be added twice.
	     */
	    public void addChild(OrgVO child) {
	        children.add(child);
	    }

	    /**
	     * Removes only the first matching entry. Because equals is not overridden here, a match
	     * means the same instance.
	     */
	    public void removeChild(OrgVO child) {
	        children.remove(child);
	    }

	    /**
	     * True for one or more children and false for an empty list.
	     */
	    public boolean hasChildren() {
	        if (children.size() > 0) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	    
		/**
		 * Returns the live list, so changes made by the caller alter this node's children
		 * directly.
		 */
		public List<OrgVO> getChildren() {
			return children;
		}

		public void setChildren(List<OrgVO> children) {
			this.children = children;
		}

		public void setOrganizationName(String organizationName) {
			this.organizationName = organizationName;
		}


		public String getOrganizationName() {
			return organizationName;
		}
		
		public String getSafetyGroupId() {
			return safetyGroupId;
		}
		
		public void setSafetyGroupId(String safetyGroupId) {
			this.safetyGroupId = safetyGroupId;
		}
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getParentCode() {
			return parentCode;
		}
	
		public void setParentCode(String parentCode) {
			this.parentCode = parentCode;
		}
		
		/**
		 * Set only through setParent; neither addChild nor setParentCode updates it.
		 */
		public OrgVO getParent() {
			return parent;
		}

		public void setParent(OrgVO parent) {
			this.parent = parent;
		}

		public String getOrgDesc() {
			return orgDesc;
		}

		public void setOrgDesc(String orgDesc) {
			this.orgDesc = orgDesc;
		}

		public String getMapLv() {
			return mapLv;
		}

		public void setMapLv(String mapLv) {
			this.mapLv = mapLv;
		}

		public String getIn_host() {
			return in_host;
		}

		public void setIn_host(String in_host) {
			this.in_host = in_host;
		}

}
