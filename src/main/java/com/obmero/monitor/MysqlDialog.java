package com.obmero.monitor;

import Siteview.Windows.Forms.MsgBox;

import com.obmero.monitor.nls.MysqlMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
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
 * Checkbox tree of counter names. On OK, countname, which is the caller's list, is replaced with
 * the checked names.
 */
public class MysqlDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	public List<String> list;
	Tree tree;
	List<String> countname=new ArrayList<String>();

	protected MysqlDialog(Shell parentShell,List<String> list,List<String> countname) {
		super(parentShell);
		this.list=list;
		this.countname=countname;
	}
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(500, 600);
		newShell.setLocation(400, 200);

	}

	protected Control createDialogArea(Composite parent) {
		Composite c=(Composite) super.createDialogArea(parent);
		c.setLayout(new FillLayout());
		tree=new Tree(c, SWT.CHECK | SWT.FULL_SELECTION);
		for (String s:list){
				TreeItem treeitems=new TreeItem(tree, SWT.NONE);
				treeitems.setText(s.trim());
				// Names that are already saved start checked.
				if(countname.contains(s.trim())){
					treeitems.setChecked(true);
				}
		}
		tree.addSelectionListener(new SelectionListener(){
			private static final long serialVersionUID = 1L;

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Checking an item sets all its children to the same state. Items built here have no
			// children, so this loop then does nothing.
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
		return c;
	}
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK) {
			countname.clear();
			TreeItem[] treeitems=tree.getItems();
			for (TreeItem treeitem:treeitems) {
				if(treeitem.getChecked()){
					countname.add(treeitem.getText());
				}
			}
			// More than five checked keeps the dialog open, but countname has already been
			// overwritten with that selection.
			if(countname.size()>5){
				MsgBox.ShowError(MysqlMessage.get().TIPS, MysqlMessage.get().CANT_MORE_THAN_FIVE);
				return;
			}
		}
		// Reached for Cancel and for a valid OK, and closes the dialog with that return code.
		super.buttonPressed(buttonId);
	}
}
