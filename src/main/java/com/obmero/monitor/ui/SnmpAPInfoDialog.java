/*
 * Shows a dialog with a checkbox table of access points built from a map of SNMP keys, and returns
 * the rows the user checks when OK is pressed. createDialogArea builds the table with a header
 * toggle column and a row listener, then setData adds one row per qualifying key of snmp_values.
 * checkedCount is shared by the header listener and the row listener so the header image tracks
 * whether every row is checked. buttonPressed turns the checked rows into two parallel lists, read
 * through the getters after the dialog closes.
 */
package com.obmero.monitor.ui;

import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.APFlowMessage;
import com.obmero.utils.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import siteview.windows.forms.ImageHelper;

/**Dialog for choosing APs from SNMP values
 *
 */
public class SnmpAPInfoDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private Table table ;
	private Map<String, String> snmp_values=null;
	private List<String> APName=new ArrayList<String>();
	private List<String> apOid=new ArrayList<String>();
	private int checkedCount=0;
	private String connectionType;
	/**
	 * Sets no map or connection type; setData reads snmp_values, so rows come only through the
	 * three-argument constructor.
	 */
	protected SnmpAPInfoDialog(Shell parentShell) {
		super(parentShell);
	}
	public SnmpAPInfoDialog(Shell parentShell, Map<String, String> snmp_values,String connectionType){
		super(parentShell);
		this.snmp_values = snmp_values;
		this.connectionType=connectionType;
	}
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(350, 400);
		newShell.setLocation( 450, 175);
		newShell.setText(APFlowMessage.get().APList);
		super.configureShell(newShell);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new FillLayout());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.CHECK puts a checkbox on each row in column 0, and FULL_SELECTION lets a click
		// anywhere on the row select it, which the row listener turns into a check toggle.
		table = new Table(control, SWT.CHECK | SWT.FULL_SELECTION |SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// check-all column; its data holds whether all items are checked
		TableColumn all = new TableColumn(table, SWT.NONE);
		all.setWidth(20);
		all.setData(false);
		all.setImage(ImageHelper.LoadImage("com.obmero.custom.ui.ecc","ico/check-unselected.png"));
		all.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A false flag means not every row is checked, so the click checks all rows; a
				// true flag unchecks them all, and the flag is flipped after either branch.
				if(((Boolean)(all.getData())).booleanValue()==false){
					all.setImage(ImageHelper.LoadImage("com.obmero.custom.ui.ecc","ico/check-selected.png"));
					for(TableItem item:table.getItems()){
						item.setChecked(true);
					}
					// checkedCount must track the checked rows; the row listener compares it with
					// the row count to switch the header image.
					checkedCount=table.getItems().length;
				}
				else if(((Boolean)(all.getData())).booleanValue()==true){
					all.setImage(ImageHelper.LoadImage("com.obmero.custom.ui.ecc","ico/check-unselected.png"));
					for(TableItem item:table.getItems()){
						item.setChecked(false);
					}
					checkedCount=0;
				}
				all.setData(!((Boolean)(all.getData())).booleanValue());
			}
		});
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem tableItem = (TableItem) e.item;
				// if select a item or deselect a item
				if(e.detail != SWT.CHECK)
					tableItem.setChecked(!tableItem.getChecked());
				// A plain row click arrives with detail other than CHECK, so the box is flipped by
				// hand to make clicking the text act like clicking the checkbox; the count then
				// moves by one either way.
				boolean checked=tableItem.getChecked();
				if(checked)
				{
					checkedCount+=1;
				}
				else
				{
					checkedCount-=1;
				}
				// Unchecking any row while the header shows all-checked resets it; checking the
				// last unchecked row, for example taking the count to 3 of 3 rows, sets it.
				if(!checked&&(boolean)(all.getData())){
					all.setImage(ImageHelper.LoadImage("com.obmero.custom.ui.ecc","ico/check-unselected.png"));
					all.setData(false);
				}
				else if(checked&&(checkedCount==table.getItems().length)){
					all.setImage(ImageHelper.LoadImage("com.obmero.custom.ui.ecc","ico/check-selected.png"));
					all.setData(true);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// AP name column
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(320);
		nameColumn.setText(APFlowMessage.get().APName); 
		
		// fill the table rows
		this.setData();
		// Selecting row 0 in code only highlights it and fires no selection event, so nothing is
		// checked and checkedCount stays 0.
		if(table.getItems().length > 0){
			table.select(0);
		}

		return control;
	}
	private void setData() {
		// Existing rows are disposed first so a second call does not duplicate them.
		for(TableItem tableitem:table.getItems()){
			tableitem.dispose();
		}
		for (String key : snmp_values.keySet()) {
			String mac="";
			// For AUTELAN only keys ending in "1" make rows, and the text before the last dot is
			// converted; for key "a.b.c.1" the id is "a.b.c".
			if("AUTELAN".equalsIgnoreCase(connectionType)){
				if(key.endsWith("1")){
					String id =key.substring(0, key.lastIndexOf("."));
					mac = TextUtils.stringToMac(id);
					TableItem tableitem = new TableItem(table,SWT.NONE);
					tableitem.setText(0, "");
					tableitem.setText(1,mac);
					tableitem.setData(mac);
				}
			}else{
				// For other connection types every key makes one row, converted whole; the row data is
				// the key itself, the OID the monitor reads.
				mac = TextUtils.stringToMac(key);
				TableItem tableitem = new TableItem(table,SWT.NONE);
				tableitem.setText(0, "");
				tableitem.setText(1,mac);
				tableitem.setData(key);
			}		
		}
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			TableItem[] tableItems = table.getItems();
			// Both lists are cleared on each OK and filled in table order, so index i in each list
			// refers to the same checked row.
			APName.clear();
			apOid.clear();
			for(TableItem tableItem:tableItems)
			{
				if(tableItem.getChecked())
				{
					APName.add(tableItem.getText(1));
					// The row data is the MAC shown in column 1 for AUTELAN, else the row's OID.
					apOid.add(tableItem.getData().toString());
				}
			}
			// With nothing checked a hint is shown and the early return skips super.buttonPressed,
			// so the dialog stays open; other buttons go straight to super.
			if(APName.size()<1)
			{
				MessageDialog.openInformation(this.getShell(), UIMessage.get().HINT, APFlowMessage.get().CHOOSE_AP_INFO);
				return;
			}		
		}
		super.buttonPressed(buttonId);
	}
	/**
	 * Returns the list held by the dialog, which is filled only when OK is pressed; a list passed
	 * to a setter is the one the next OK clears and refills.
	 */
	public List<String> getAPName() {
		return APName;
	}
	public void setAPName(List<String> aPName) {
		APName = aPName;
	}
	public List<String> getApOid() {
		return apOid;
	}
	public void setApOid(List<String> apOid) {
		this.apOid = apOid;
	}	
}
