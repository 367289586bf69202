/*
 * JFace viewer filter that keeps inspection plans whose name equals the configured name. A null or
 * empty name lets every plan through.
 */
package com.obmero.workorder.inspection;

import Siteview.StringUtils;

import com.obmero.workorder.inspection.entities.InspectionPlanObject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class InspectionPlanFilter extends ViewerFilter {

	private static final long serialVersionUID = 1L;
	

	private String name;
	

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		InspectionPlanObject bo = (InspectionPlanObject)element;
		if(bo != null){
			boolean nameMatches = true;
			if(!StringUtils.IsNullOrEmpty(name)){
				// Whole-string, case-sensitive match with no substring search, so "Daily" does not
				// keep "Daily check".
				nameMatches = bo.getName().equals(name);
			}
			return nameMatches;
		}
		// Null elements are kept.
		return true;
	}
	public void setName(String name) {
		this.name = name;
	}

}
