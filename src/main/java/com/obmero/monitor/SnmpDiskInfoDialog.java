/*
 * Shows a checkbox table of disk names built from an OID-to-value map, using different filters for
 * Windows, Unix and ASGSentry equipment types. Every row starts checked, and each row keeps its
 * OID as item data. Pressing OK collects the checked rows into two parallel lists of names and
 * OIDs, which callers read through the getters. OK with nothing checked shows a hint and keeps the
 * dialog open.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;

import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.SnmpDiskMessage;
import com.obmero.utils.control.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SnmpDiskInfoDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private Table table;
	private CheckboxTableViewer tableViewer;
	/**
	 * setData reads map and equipmentType, so both must be non-null before the dialog area is
	 * created; only the four-argument constructor sets them.
	 */
	private Map<String, String> map;
	private String equipmentType;
	/**
	 * diskName and diskOid are parallel: index i in both comes from the same checked row.
	 */
	private List<String> diskName = new ArrayList<String>();
	private List<String> diskOid = new ArrayList<String>();

	protected SnmpDiskInfoDialog(Shell parentShell) {
		super(parentShell);
	}

	public SnmpDiskInfoDialog(Shell parentShell, Map<String, String> map, BusinessObject bo, String equipmentType) {
		super(parentShell);
		this.map = map;
		this.equipmentType = equipmentType;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(SnmpDiskMessage.get().DISK_LIST);
		super.configureShell(newShell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(355, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// 新建表格列
		tableViewer = TableUtils.getHeaderCheckCheckboxTableViewer(composite, true);
		table = tableViewer.getTable();
		TableColumn diskname = new TableColumn(table, SWT.NONE);
		diskname.setWidth(320);
		diskname.setText(SnmpDiskMessage.get().DISK_NOTBLANK);
		// 显示数据
		setData();
		// Every row starts checked, so pressing OK at once returns all listed disks.
		if (table.getItems().length > 0) {
			table.select(0);
		}
		tableViewer.setAllChecked(true);
		return composite;
	}

	/**
	 * 设置表格的数据
	 */
	private void setData() {

		// Existing rows are disposed first so a repeated call does not duplicate entries.
		for (TableItem tableitem : table.getItems()) {
			tableitem.dispose();
		}
		if (equipmentType.equalsIgnoreCase("SNMPWindows")) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String diskname = entry.getValue();
				if (diskname.contains(":\\")) {
					String afterDrive = diskname.substring(diskname.indexOf(":\\") + 2, diskname.length());
					if (afterDrive.length() == 0) {
						continue;
					}
					diskname = diskname.substring(0, diskname.indexOf(":\\"));
					// Unlike GetSnmpDiskNames, names containing "error" are also left out of the
					// table.
					if (diskname.indexOf("error") == -1) {
						TableItem tableitem = new TableItem(table, SWT.NONE);
						tableitem.setText(0, "");
						// The name goes in column 1, and the OID key is stored as item data so
						// buttonPressed can return it.
						tableitem.setText(1, diskname);
						tableitem.setData(entry.getKey());
					}
				} else if (diskname.contains("3a:5c")) {
					StringBuilder sb = new StringBuilder();
					String[] names = diskname.split(":");
					for (String nameChar : names) {
						sb.append((char) Integer.parseInt(nameChar, 16));
					}
					diskname = sb.toString();
					diskname = diskname.substring(0, diskname.indexOf(":\\"));
					if (diskname.indexOf("error") == -1) {
						TableItem tableitem = new TableItem(table, SWT.NONE);
						tableitem.setText(0, "");
						tableitem.setText(1, diskname);
						tableitem.setData(entry.getKey());
					}
				}
			}
		} else if (equipmentType.equalsIgnoreCase("SNMPUnix")) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String diskname = entry.getValue();
				if (diskname.startsWith("/")) {
					TableItem tableitem = new TableItem(table, SWT.NONE);
					tableitem.setText(0, "");
					tableitem.setText(1, diskname);
					tableitem.setData(entry.getKey());
				}
			}
		} else if ("ASGSentry".equalsIgnoreCase(equipmentType)) {
			// ASGSentry values are listed as they are, with no filtering.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String diskname = entry.getValue();
				TableItem tableitem = new TableItem(table, SWT.NONE);
				tableitem.setText(0, "");
				tableitem.setText(1, diskname);
				tableitem.setData(entry.getKey());
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		
		// Only OK checks that something is selected.
		if (buttonId == IDialogConstants.OK_ID) {
			// Both lists are rebuilt from the current check states on each OK press, so an earlier
			// refused press leaves nothing stale.
			TableItem[] tableItems = table.getItems();
			diskName.clear();
			diskOid.clear();
			for (TableItem tableItem : tableItems) {
				if (tableItem.getChecked()) {
					diskName.add(tableItem.getText(1));
					diskOid.add(tableItem.getData().toString());
				}
			}

			if (diskName.size() < 1) {
				MessageDialog.openInformation(getShell(), UIMessage.get().HINT, SnmpDiskMessage.get().CHOOSE_DISK_INFO);
				// Returning without calling super keeps the dialog open so the user can check a
				// disk.
				return;
			}
		}
		
		// Cancel and other buttons reach super directly and leave the lists as they were.
		super.buttonPressed(buttonId);
	}

	/**
	 * This list is filled only once OK has been pressed with at least one row checked.
	 */
	public List<String> getDiskName() {
		return diskName;
	}

	public void setDiskName(List<String> diskName) {
		this.diskName = diskName;
	}

	public List<String> getDiskOid() {
		return diskOid;
	}

	public void setDiskOid(List<String> diskOid) {
		this.diskOid = diskOid;
	}
}
