/*
 * Shows a checkbox tree with one item per trimmed variable name, prechecking the names already in
 * counterNames, and on OK writes the checked names back into counterNames. Because counterNames is
 * the caller's list, the selection reaches the caller through that shared list rather than through
 * a return value. OK is refused while more than five names are checked.
 */
package com.obmero.monitor;

import Siteview.Windows.Forms.MsgBox;

import com.obmero.monitor.nls.MysqlMessage;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Checkbox tree of counter names. On OK, counterNames, which is the caller's list, is replaced with
 * the checked names.
 */
public class MysqlDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	public List<String> variableNames;
	Tree tree;
	/**
	 * The empty list here is replaced by the constructor argument, so the dialog reads and writes
	 * the caller's list.
	 */
	List<String> counterNames=new ArrayList<String>();

	protected MysqlDialog(Shell parentShell,List<String> variableNames,List<String> counterNames) {
		super(parentShell);
		this.variableNames=variableNames;
		this.counterNames=counterNames;
	}
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(500, 600);
		newShell.setLocation(400, 200);

	}

	protected Control createDialogArea(Composite parent) {
		Composite composite=(Composite) super.createDialogArea(parent);
		composite.setLayout(new FillLayout());
		tree=new Tree(composite, SWT.CHECK | SWT.FULL_SELECTION);
		for (String name:variableNames){
				TreeItem treeItem=new TreeItem(tree, SWT.NONE);
				treeItem.setText(name.trim());
				// Both sides are compared trimmed, so a server name with stray spaces is still
				// checked when its trimmed form was saved.
				if(counterNames.contains(name.trim())){
					treeItem.setChecked(true);
				}
		}
		tree.addSelectionListener(new SelectionListener(){
			private static final long serialVersionUID = 1L;

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Checking or unchecking an item copies its state to its direct children; the items
			// created above sit at top level and have no children.
			public void widgetSelected(SelectionEvent e) {
				TreeItem treeitem = (TreeItem) e.item;
				TreeItem[] treeitems = treeitem.getItems();
				if (treeitems.length > 0) {
					for (TreeItem item : treeitems) {
						item.setChecked(treeitem.getChecked());
					}
				}
			}
		});
		return composite;
	}
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Clearing first leaves the list holding exactly the checked names, in tree order.
			counterNames.clear();
			TreeItem[] treeitems=tree.getItems();
			for (TreeItem treeitem:treeitems) {
				if(treeitem.getChecked()){
					counterNames.add(treeitem.getText());
				}
			}
			// More than five checked keeps the dialog open, but counterNames has already been
			// overwritten with that selection.
			if(counterNames.size()>5){
				MsgBox.ShowError(MysqlMessage.get().TIPS, MysqlMessage.get().CANT_MORE_THAN_FIVE);
				return;
			}
		}
		// Cancel and the other buttons skip the block above, so counterNames keeps the names that
		// were passed in.
		super.buttonPressed(buttonId);
	}
}
