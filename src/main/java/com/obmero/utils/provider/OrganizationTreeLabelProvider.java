package com.obmero.utils.provider;

import org.eclipse.jface.viewers.LabelProvider;

import com.obmero.utils.entities.OrganizationObject;
import com.obmero.utils.entities.UserObject;

/**
 * Names in the organization tree: an organization's name, a user's display name.
 */
public class OrganizationTreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof OrganizationObject) {
			return ((OrganizationObject) element).getOrganizationName();
		}
		if (element instanceof UserObject) {
			return ((UserObject) element).getName();
		}
		// Any other element, null included, gets LabelProvider's default text: "" for null,
		// otherwise its toString.
		return super.getText(element);
	}
}
