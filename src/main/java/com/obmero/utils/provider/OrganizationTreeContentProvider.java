package com.obmero.utils.provider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.obmero.utils.entities.OrganizationObject;
import com.obmero.utils.entities.OrganizationTreeModel;
import com.obmero.utils.entities.UserObject;

/**
 * The tree of an {@link OrganizationTreeModel}: organizations under their parents, each
 * followed by its users. Shown are the organizations whose column has the given value (all, if
 * none is given) and, unless all organizations are asked for, that the logged-in user belongs
 * to; one whose parent is not shown goes under its nearest shown ancestor.
 */
public class OrganizationTreeContentProvider implements ITreeContentProvider {

	private final boolean showEmpty;
	private final boolean showUsers;
	private final String column;
	private final String value;
	/**
	 * false by default, so only organizations in the logged-in user's groups are shown. It is read
	 * on every call, so a change shows at the viewer's next refresh.
	 */
	private boolean allOrg;
	private OrganizationTreeModel model;

	/**
	 * @param showEmpty whether an organization without users and without shown organizations
	 *                  under it is shown
	 * @param showUsers whether users are shown under their organizations
	 */
	public OrganizationTreeContentProvider(boolean showEmpty, boolean showUsers) {
		this(showEmpty, showUsers, null, null);
	}

	/**
	 * @param column an Organization column, e.g. "o_desc"
	 * @param value  the value it must have
	 */
	public OrganizationTreeContentProvider(boolean showEmpty, boolean showUsers, String column, String value) {
		this.showEmpty = showEmpty;
		this.showUsers = showUsers;
		this.column = column;
		this.value = value;
	}

	/** true: every organization; false: only those the logged-in user belongs to. */
	public void setAllOrg(boolean allOrg) {
		this.allOrg = allOrg;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any other input leaves the tree empty.
		model = newInput instanceof OrganizationTreeModel ? (OrganizationTreeModel) newInput : null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The top-level elements are the shown organizations that have no shown ancestor.
		return organizationsUnder(null).toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof OrganizationObject)) {
			return new Object[0];
		}
		OrganizationObject org = (OrganizationObject) parentElement;
		List<Object> children = new ArrayList<Object>(organizationsUnder(org));
		if (showUsers) {
			// Users come after the child organizations of the same parent.
			children.addAll(org.getUsers());
		}
		return children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof OrganizationObject) {
			return shownAncestor((OrganizationObject) element);
		}
		if (element instanceof UserObject && model != null) {
			// UserObject does not override equals, so a user is matched only by identity with the
			// instance in an organization's list.
			for (OrganizationObject org : model.getOrganizations()) {
				if (org.getUsers().contains(element)) {
					return org;
				}
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the full child list, so each call scans all organizations.
		return getChildren(element).length > 0;
	}

	@Override
	public void dispose() {
	}

	private List<OrganizationObject> organizationsUnder(OrganizationObject parent) {
		List<OrganizationObject> result = new ArrayList<OrganizationObject>();
		if (model == null) {
			return result;
		}
		for (OrganizationObject org : model.getOrganizations()) {
			// Each call scans all organizations, and isShown may scan them all again for each one.
			if (isShown(org) && shownAncestor(org) == parent) {
				result.add(org);
			}
		}
		return result;
	}

	private OrganizationObject shownAncestor(OrganizationObject org) {
		OrganizationObject ancestor = org.getParent();
		int depth = 0;
		// The walk stops after 100 unshown ancestors and returns null, which also ends a parent
		// cycle; the organization then becomes top-level.
		while (ancestor != null && !isShown(ancestor) && depth++ < 100) {
			ancestor = ancestor.getParent();
		}
		return depth > 100 ? null : ancestor;
	}

	private boolean isShown(OrganizationObject org) {
		if (!matches(org)) {
			return false;
		}
		// When users are hidden, an organization that has users still counts as empty unless
		// showEmpty is set.
		if (showEmpty || (showUsers && !org.getUsers().isEmpty())) {
			return true;
		}
		for (OrganizationObject other : model.getOrganizations()) {
			// An organization that is otherwise empty is kept when a matching descendant has users
			// to show, whatever the organizations between them.
			if (other != org && isBelow(other, org) && matches(other) && (showUsers && !other.getUsers().isEmpty())) {
				return true;
			}
		}
		return false;
	}

	private boolean matches(OrganizationObject org) {
		// A column given with a null value matches nothing, since getColumn never returns null.
		if (column != null && !org.getColumn(column).equals(value)) {
			return false;
		}
		return allOrg || model.isCurrentUserOrganization(org);
	}

	private static boolean isBelow(OrganizationObject org, OrganizationObject ancestor) {
		OrganizationObject parent = org.getParent();
		// Same 100-step limit as shownAncestor: an organization deeper than that is not counted as
		// below the ancestor.
		for (int depth = 0; parent != null && depth < 100; depth++) {
			if (parent == ancestor) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}
}
