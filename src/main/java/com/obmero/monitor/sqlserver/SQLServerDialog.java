/*
 * Shows a two-level checkbox tree of performance-counter object names and their counters,
 * prechecking the names already in the given list. On OK, the dialog overwrites that same list
 * object with the checked counters, and the caller reads it back after open() returns OK. Checking
 * an object toggles all its counters, and at most five may be chosen.
 */
package com.obmero.monitor.sqlserver;

import Siteview.Windows.Forms.MsgBox;

import com.obmero.monitor.nls.SQLServerMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public  class SQLServerDialog  extends Dialog{

	private static final long serialVersionUID = 1L;
	
	public Map<String, List<String>> map;
	private Tree tree;
	List<String> counterNames=new ArrayList<String>();

	protected SQLServerDialog(Shell parentShell,Map<String, List<String>> map,List<String> counterNames) {
		super(parentShell);
		this.map = map;
		this.counterNames=counterNames;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(500, 600);
		newShell.setLocation(400, 200);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FillLayout());
		Iterator<String> objectNames=map.keySet().iterator();
		tree = new Tree (composite, SWT.CHECK | SWT.FULL_SELECTION);
		while(objectNames.hasNext()){
			String objectName=objectNames.next();
			List<String> counters=map.get(objectName);
		    TreeItem objectItem=new TreeItem(tree,SWT.NONE);
		    objectItem.setText(objectName.trim());
		    for(String counter:counters){
		    	TreeItem counterItem=new TreeItem(objectItem,SWT.NONE);
		    	counterItem.setText(counter.trim());
		    	// A counter's object row is checked as soon as any of its counters is, which
		    	// buttonPressed needs because it only looks inside checked objects.
		    	if(counterNames.contains(counter.trim())){
		    		counterItem.setChecked(true);
		    		counterItem.getParentItem().setChecked(true);
		    	}
		    }
		 }
		tree.addSelectionListener(new SelectionListener(){
			private static final long serialVersionUID = 1L;
			@Override
			public void widgetSelected(SelectionEvent e) {
			   TreeItem treeitem= (TreeItem) e.item;
			   TreeItem[] treeitems=treeitem.getItems();
			   // An object row was clicked, so its checked state is copied to every child.
			   // Unchecking a single counter never unchecks its object, so an object can stay
			   // checked with no checked children.
			   if(treeitems.length>0){
				   for(TreeItem item:treeitems){
					   item.setChecked(treeitem.getChecked());
				   }
				   return;
			   }
			   if(treeitem.getChecked()){
				   treeitem.getParentItem().setChecked(true);
			   }
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId==IDialogConstants.OK_ID){
			// The list is cleared first, so it ends up holding exactly the checked counters under
			// checked objects; counters under an unchecked object are ignored.
			counterNames.clear();
			TreeItem[] treeitems=tree.getItems();
			 for(TreeItem treeitem:treeitems){
				 if(treeitem.getChecked()){
					  for(TreeItem item:treeitem.getItems()){
						  if(item.getChecked()){
							  counterNames.add(item.getText());
						  }
					  }
				 }
			 }
			 // With more than five picks the error is shown and super.buttonPressed is skipped, so
			 // the dialog stays open.
			 if(counterNames.size()>5){
				 MsgBox.ShowError(SQLServerMessage.get().TIPS, SQLServerMessage.get().CANT_MORE_THAN_FIVE);
				 return;
			 }
		}
		super.buttonPressed(buttonId);
	}

}
