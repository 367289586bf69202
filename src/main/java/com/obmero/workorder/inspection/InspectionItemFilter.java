/*
 * JFace viewer filter that keeps inspection items matching up to three optional criteria: safe
 * group, inspection display user and creator. A criterion left null or empty through its setter is
 * ignored. Every other criterion must equal the item's value exactly, and all of them must hold
 * for the item to be kept.
 */
package com.obmero.workorder.inspection;

import Siteview.Api.ISiteviewApi;
import Siteview.StringUtils;

import com.obmero.workorder.inspection.entities.InspectionItemObject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class InspectionItemFilter extends ViewerFilter{

	private static final long serialVersionUID = 1L;
	private String inspectionUser;
	private String creater;
	private String safeGroup;
	private ISiteviewApi api;
	public InspectionItemFilter(ISiteviewApi api){
		this.api=api;
	}
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		InspectionItemObject bo = (InspectionItemObject)element;
		if(bo != null){
			boolean groupMatches = true;
			boolean userMatches = true;
			boolean creatorMatches = true;
			// Matching is exact and case-sensitive, so a safe group of "A" rejects an item whose
			// group is "a".
			if(!StringUtils.IsNullOrEmpty(safeGroup)){
				groupMatches = safeGroup.equals(bo.getSafeGroup());
			}
			if(!StringUtils.IsNullOrEmpty(inspectionUser)){
				userMatches = inspectionUser.equals(bo.getInspectionDisplay());
			}
			if(!StringUtils.IsNullOrEmpty(creater)){
				creatorMatches = creater.equals(bo.getCreater());
			}
			// With no criteria set, all three flags stay true and every item is kept.
			if(groupMatches&&userMatches&&creatorMatches){
				return true;
			}else{
				return false;
			}

		}
		// Null elements are kept.
		return true;
	}
	public void setInspectionUser(String inspectionUser) {
		this.inspectionUser = inspectionUser;
	}
	
	public void setCreater(String creater) {
		this.creater = creater;
	}
	
	public void setSafeGroup(String safeGroup) {
		this.safeGroup = safeGroup;
	}

}
