/*
 * A modal SWT dialog that shows every OID defined in a loaded MIB as a checkable tree under a
 * "VALUES" item and pre-checks items whose names appear in preselectedNames. When OK is pressed it
 * walks the checked items and creates one unsaved "EccMonitorCount" business object for each
 * checked leaf OID, putting it into the caller's countlist. The dialog stays open if more than
 * five are gathered. nodes maps OID strings to tree items, so each OID gets one item and children
 * hang under their parent's item; oids and mapOids keep the chosen leaf OIDs and names for the
 * getters.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.SnmpMIBMessage;
import com.obmero.monitor.tools.CheckableTreeListener;
import com.obmero.utils.db.DBQueryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MibTreeBuilderDialog extends Dialog {

    private Mib mib;
    /**
     * Filled by addToTree and read there to reuse an item or find a parent's item.
     */
    private Map<String, TreeItem> nodes = new HashMap<String, TreeItem>();
    private Tree tree;
    private List<String> oids = new ArrayList<String>();
    private Map<String,String> mapOids = new HashMap<String,String>();
    /**
     * This is the list passed in by the caller, so after okPressed clears and refills it the
     * caller sees the chosen counters in its own list.
     */
    private List<BusinessObject> countlist = new ArrayList<BusinessObject>();
    private ISiteviewApi api;
    private BusinessObject bo;
    /**
     * Read on every item added, so it must be non-null before the dialog area is created.
     */
    private String[] preselectedNames;

    private BusinessObject machineBo;

    /**
     * Create the dialog
     * 
     * @param parentShell the parent shell
     * @param mib
     */
    protected MibTreeBuilderDialog(Shell parentShell, Mib mib,List<BusinessObject> countlist,BusinessObject bo,ISiteviewApi api,String[] preselectedNames) {
        super(parentShell);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX); // 模态, 可最大化
        this.mib = mib;
        this.countlist = countlist;
        this.bo = bo;
        this.api = api;
        this.preselectedNames = preselectedNames;
        try {
			// Looks up the Equipment record whose RecId is the monitor's EquipmentId; a
			// SiteviewException is only printed and leaves machineBo null.
			machineBo = DBQueryUtils.queryOnlyBo("RecId", bo.GetField("EquipmentId").get_NativeValue().toString(), "Equipment", api);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
    }

    /**
     * Return the initial size of the dialog
     */
    protected Point getInitialSize() {
        return new Point(453, 360);
    }

    protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, UIMessage.get().CONFIRM, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
        		UIMessage.get().CANCEL, false);
    }

    /**
     * Create contents of the dialog
     * 
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = new Composite(parent, SWT.BORDER);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setLayout(new FillLayout());

        // SWT.CHECK gives every item the checkbox that okPressed later reads.
        tree = new Tree(container, SWT.CHECK);
        tree.addSelectionListener(new CheckableTreeListener());
        Iterator iter = mib.getAllSymbols().iterator();
        // This synthetic root carries no OID data, so collectCheckedOids starts from its children
        // and never casts its data.
        TreeItem rootItem = new TreeItem(tree, SWT.NONE);
        rootItem.setText("VALUES");
        while (iter.hasNext()) {
            MibSymbol symbol = (MibSymbol) iter.next();
            addSymbol(rootItem, symbol);
        }
        rootItem.setExpanded(true);
        return container;
    }

    private void addSymbol(TreeItem rootItem, MibSymbol symbol) {
        if (symbol instanceof MibValueSymbol) {
            MibValue value = ((MibValueSymbol) symbol).getValue();
            if (value instanceof ObjectIdentifierValue) {
                ObjectIdentifierValue oid = (ObjectIdentifierValue) value;
                
                try {
					// A failure on one OID is printed and the remaining symbols are still added.
					addToTree(rootItem, oid);
				} catch (SiteviewException e) {
					e.printStackTrace();
				}
            }
        }
    }

    /**
     * add data to the tree
     * @param rootItem
     * @param oid
     * @return
     * @throws SiteviewException 
     */
    private TreeItem addToTree(TreeItem rootItem, ObjectIdentifierValue oid) throws SiteviewException {
        TreeItem item = null;
        // a parent added before its own symbol is not added again
        if (nodes.get(oid.toString()) != null) {
            return nodes.get(oid.toString());
        }
        if (hasParent(oid)) {
            if (nodes.get(oid.getParent().toString()) != null) {
                item = new TreeItem(nodes.get(oid.getParent().toString()), SWT.NONE);
            } else {
                item = new TreeItem(addToTree(rootItem, oid.getParent()), SWT.NONE);
            }
        } else {
            item = new TreeItem(rootItem, SWT.NONE);
        }
        String name = oid.getName() + " (" + oid.getValue() + ")";
        item.setText(name);
        // The OID is stored on the item so collectCheckedOids can read it back after OK.
        item.setData(oid);
        item.setExpanded(true);
        try {
			checkIfPreselected(item, oid.getName());
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
        // The item is registered only after its parent chain exists, so later children find it
        // through nodes.
        nodes.put(oid.toString(), item);
        return item;
    }

    /**
     * to check the node has parent node 
     * @param oid
     * @return
     */
    private boolean hasParent(ObjectIdentifierValue oid) {
        ObjectIdentifierValue parent = oid.getParent();
        if (oid.getSymbol() != null
                && oid.getSymbol().getMib() != null
                && parent != null
                && parent.getSymbol() != null
                && parent.getSymbol().getMib() != null
                && parent.getSymbol().getMib().equals(
                        oid.getSymbol().getMib())) {
            return true;
        }
        return false;
    }
    
    /**
     * check the item if its name is in the preselected list
     * @param item
     * @param name
     * @throws SiteviewException 
     */
    private void checkIfPreselected(TreeItem item,String name) throws SiteviewException{
    	// Text from the first "(" onward is dropped before the exact, case-sensitive comparison.
    	if(name.contains("(")){
    		name = name.substring(0,name.indexOf("("));
    	}
    	for(String preselectedName:preselectedNames){
    		if(preselectedName.equals(name)){
    			item.setChecked(true);
    			setParentExpand(item);
    			return;
    		}
    	}
    }
    /**
     * 展开并选中所有的父节点.
     * @param item
     */
    private void setParentExpand(TreeItem item){
    	// Climbs to the top, expanding and checking each ancestor found collapsed; an already
    	// expanded ancestor is left unchecked, but the climb still continues past it.
    	if(item.getParentItem()!=null){
    		if(!item.getParentItem().getExpanded()){
    			item.getParentItem().setExpanded(true);
        		item.getParentItem().setChecked(true);
    		}
    		setParentExpand(item.getParentItem());
    	}
    }

    @Override
    protected void okPressed(){
    	// Clearing first means pressing OK again after the warning rebuilds the lists instead of
    	// appending to them.
    	oids.clear();
    	mapOids.clear();
    	countlist.clear();
    	// The tree's only top item is "VALUES", so one call gathers every checked leaf before the
    	// count test; with six or more, returning early keeps the dialog open. A SiteviewException
    	// is printed and the dialog still closes with what was collected.
    	for(TreeItem item:tree.getItems()){
    		try {
				collectCheckedOids(item);
				if(countlist.size()>5){
					MsgBox.ShowWarning(SnmpMIBMessage.get().TIPS, SnmpMIBMessage.get().CANT_MORE_THAN_FIVE);
					return;
				}
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
    	}
    	super.okPressed();
    }
    /**
     * to get the checked items 
     * @param item
     * @throws SiteviewException 
     */
    private void collectCheckedOids(TreeItem item) throws SiteviewException{
    	for(TreeItem treeItem:item.getItems()){
    		if(treeItem.getChecked()){
    			ObjectIdentifierValue oid = (ObjectIdentifierValue)treeItem.getData();
    			if(oid.getChildCount()==0){
    				oids.add(oid.toString());
    				mapOids.put(oid.toString(),oid.getName());
    				// The counter is only created and filled here; savename holds the dotted OID,
    				// showname the symbol name, and monitortype and monitorid tie it to the
    				// monitor record bo.
    				BusinessObject counter = api.get_BusObService().Create("EccMonitorCount");
    				counter.GetField("savename").SetValue(new SiteviewValue(oid.toString()));
    				counter.GetField("showname").SetValue(new SiteviewValue(oid.getName()));
    				counter.GetField("monitortype").SetValue(new SiteviewValue(bo.get_Definition().get_Name()));
    				counter.GetField("monitorid").SetValue(new SiteviewValue(bo.get_RecId()));
    				countlist.add(counter);
    			}else{
    				collectCheckedOids(treeItem);
    			}
    			
    		}
    	}
    }
    
    /**
	 * @return the oids
	 */
	public List<String> getOids() {
		return oids;
	}
	/**
	 * @param oids the oids to set
	 */
	public void setOids(List<String> oids) {
		this.oids = oids;
	}

	/**
	 * @return the mapOids
	 */
	public Map<String,String> getMapOids() {
		return mapOids;
	}
   
}
