/*
 * Queries the hardware assets of one security group, shows them as AssetObject beans in an
 * AssetTableComposite, and on OK copies the checked beans into a list the caller reads afterwards.
 * The query runs while the dialog area is built, so it happens when the dialog opens, not when it
 * is constructed. The caller's column names, widths and property names go straight to the table,
 * so each property name must match a getter of AssetObject.
 */
package com.obmero.utils.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

import com.obmero.utils.entities.AssetObject;
import com.obmero.utils.html.StringUtils;

/**
 * Picks assets of a customer organisation: the hardware assets of its security group
 * (HardwareAssets.SafeGroupId), in a check table with the caller's columns and bean properties.
 * After OK, getAssets gives the checked ones (an empty list before).
 */
public class AssetsDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns one row per asset of the group, ordered by code; the LEFT JOIN keeps assets with no
	 * brand, and their BrandName is then null.
	 */
	private static final String ASSETS_SQL = "SELECT h.RecId, h.AssetsCode, h.AssetsName, h.IPAddress, h.AssetsSpecification,"
			+ " h.PartyA, h.UnitPeople, eb.BrandName FROM HardwareAssets h LEFT JOIN EquipmentBrand eb ON h.AssetsBrand = eb.RecId"
			+ " WHERE h.SafeGroupId = ? ORDER BY h.AssetsCode";

	private final ISiteviewApi api;
	private final String groupId;
	private final String[] columnNames;
	private final int[] columnsSize;
	private final String[] propertyNames;
	/** The host of the organisation's own server (Organization.in_host); empty for this one. */
	private final String url;
	private AssetTableComposite assetTable;
	/**
	 * Stays empty until OK is pressed, so getAssets gives an empty list before that.
	 */
	private List<AssetObject> assets = new ArrayList<AssetObject>();

	public AssetsDialog(Shell parentShell, ISiteviewApi api, String groupId, String[] columnNames, int[] columnsSize,
			String[] propertyNames) {
		this(parentShell, api, groupId, columnNames, columnsSize, propertyNames, "");
	}

	public AssetsDialog(Shell parentShell, ISiteviewApi api, String groupId, String[] columnNames, int[] columnsSize,
			String[] propertyNames, String url) {
		super(parentShell);
		this.api = api;
		this.groupId = groupId;
		this.columnNames = columnNames;
		this.columnsSize = columnsSize;
		this.propertyNames = propertyNames;
		this.url = url;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("选择资产");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(700, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// GridLayoutFactory.fillDefaults replaces the area's layout with one zero-margin column,
		// so the FILL_BOTH table takes all the space.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
		assetTable = new AssetTableComposite(composite, SWT.NONE, columnNames, columnsSize, propertyNames);
		assetTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The assets are read here, once per opening of the dialog.
		assetTable.getViewer().setInput(loadAssets());
		return composite;
	}

	private List<AssetObject> loadAssets() {
		List<AssetObject> list = new ArrayList<AssetObject>();
		DataTable dt;
		try {
			// groupId binds to the single ? placeholder; on a query error the trace is printed and
			// the table opens with no rows instead of the dialog failing.
			dt = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(ASSETS_SQL, groupId);
		} catch (SiteviewException e) {
			e.printStackTrace();
			return list;
		}
		for (DataRow row : dt.get_Rows()) {
			AssetObject obj = new AssetObject();
			// Each value goes through getNotNullStr, so a null database column becomes "" in the
			// bean.
			obj.setId(StringUtils.getNotNullStr(row.get("RecId")));
			obj.setAssetCode(StringUtils.getNotNullStr(row.get("AssetsCode")));
			obj.setAssetName(StringUtils.getNotNullStr(row.get("AssetsName")));
			obj.setAssetIp(StringUtils.getNotNullStr(row.get("IPAddress")));
			String brand = StringUtils.getNotNullStr(row.get("BrandName"));
			String specification = StringUtils.getNotNullStr(row.get("AssetsSpecification"));
			obj.setBrands(brand);
			obj.setSpecification(specification);
			// Brand and specification are joined with no separator; for example, brand "B" and
			// specification "S100" give "BS100", and a missing brand leaves only the
			// specification.
			obj.setBrandsSpecification(brand + specification);
			// UnitPeople becomes the operations leader and PartyA becomes the owners leader.
			obj.setOperationsLeader(StringUtils.getNotNullStr(row.get("UnitPeople")));
			obj.setOwnersLeader(StringUtils.getNotNullStr(row.get("PartyA")));
			list.add(obj);
		}
		return list;
	}

	@Override
	protected void okPressed() {
		// Each OK builds a new list, and it is filled before super.okPressed closes the dialog and
		// disposes the table.
		assets = new ArrayList<AssetObject>();
		for (Object o : assetTable.getViewer().getCheckedElements()) {
			assets.add((AssetObject) o);
		}
		super.okPressed();
	}

	/** The assets checked when OK was pressed. */
	public List<AssetObject> getAssets() {
		return assets;
	}
}
