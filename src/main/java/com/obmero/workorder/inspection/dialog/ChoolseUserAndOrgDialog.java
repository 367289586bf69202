/*
 * Modal picker that shows the whole organization tree with its users and hands back one chosen
 * user together with the organization of that user's parent tree node. createDialogArea loads the
 * tree from an OrganizationTreeModel and expands it fully. On OK, buttonPressed checks the first
 * selected item and stores the user and organization; callers read getUser and getOrganization
 * after open returns.
 */
package com.obmero.workorder.inspection.dialog;

import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.utils.entities.OrganizationObject;
import com.obmero.utils.entities.OrganizationTreeModel;
import com.obmero.utils.entities.UserObject;
import com.obmero.utils.provider.OrganizationTreeContentProvider;
import com.obmero.utils.provider.OrganizationTreeLabelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import siteview.forms.common.SiteViewSystemConfig;

/**
 * Organization tree picker for a single user. getUser and getOrganization stay null unless OK is pressed
 * with a user node selected.
 */
public class ChoolseUserAndOrgDialog extends Dialog{

	private ISiteviewApi api;
	private TreeViewer handlerViewer;
	private UserObject user;
	private OrganizationObject organization;
	private List<String> listcode=new ArrayList<String>();
	private String name;
	
	public ChoolseUserAndOrgDialog(Shell parentShell,String name) {
		super(parentShell);
		// Used as the window title in configureShell.
		this.name=name;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(name);
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(600, 400);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		api=ConnectionBroker.get_SiteviewApi();
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1)
        .extendedMargins(0, 0, 0, 0).applyTo(composite);
		
		handlerViewer = new TreeViewer(composite);
		handlerViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		handlerViewer.setLabelProvider(new OrganizationTreeLabelProvider());
		Map<String, List<UserObject>> map = new HashMap<String, List<UserObject>>();
		OrganizationTreeContentProvider contentProvider =null;
        // Which content provider constructor is used depends only on whether the config key
        // o_code_parent_url is set.
        if(SiteViewSystemConfig.getConfig("o_code_parent_url")==null){
        	contentProvider =new OrganizationTreeContentProvider(false,true, "o_desc","1");    
        }else{
        	contentProvider =new OrganizationTreeContentProvider(false,true);
        }
        // Set on the provider before it is attached to the viewer and before setInput loads the
        // model.
        contentProvider.setAllOrg(true);
		handlerViewer.setContentProvider(contentProvider);
		OrganizationTreeModel organizationTreeModel = new OrganizationTreeModel(api);
		handlerViewer.setInput(organizationTreeModel);
		// Fully expanded so user nodes are visible without clicking through each organization.
		handlerViewer.expandAll();
		
		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId==OK){
			// Only the first selected item is considered.
			TreeItem[] treeitem=handlerViewer.getTree().getSelection();
			if(treeitem.length<=0 || !(treeitem[0].getData() instanceof UserObject)){
				MsgBox.ShowWarning("必须选择用户");
				// Returning without calling super keeps the dialog open.
				return;
			}
			this.user=(UserObject) treeitem[0].getData();
			// The organization is taken from the user's parent tree item, so it is the
			// organization the user is listed under in the tree.
			this.organization=(OrganizationObject) treeitem[0].getParentItem().getData();
		}
		super.buttonPressed(buttonId);
	}

	public UserObject getUser() {
		return user;
	}

	public OrganizationObject getOrganization() {
		return organization;
	}

	/**
	 * A value set here is replaced when OK succeeds; after Cancel, getOrganization returns it
	 * unchanged.
	 */
	public void setOrganization(OrganizationObject organization) {
		this.organization = organization;
	}
	
	
}
