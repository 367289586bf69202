/*
 * Decides, from the business object name, whether a new record needs a place chosen first, shows a
 * tree of the in-memory groups and equipment to choose it in, and writes the chosen ids into the
 * new record. create opens the dialog, the tree's selection listener keeps chosen and the OK
 * button in step, and create reads chosen only after OK.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.utils.entities.TreeEquipmentObject;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeObject;
import com.obmero.utils.tree.EccTreeData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 新建监测器时选择设备、新建设备时选择分组: the groups and their equipment as EccTreeData holds them.
 */
public class EquipmentChooserDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	/** Choosing equipment (for a monitor), else a group (for equipment). */
	private final boolean equipment;
	/**
	 * Set by the tree's selection listener; null unless the selected node is of the kind this mode
	 * asks for.
	 */
	private TreeObject chosen;

	public EquipmentChooserDialog(Shell parentShell, boolean equipment) {
		super(parentShell);
		this.equipment = equipment;
	}

	/**
	 * A new record of the business object. A monitor (EccMonitor.&lt;Type&gt;) is made on the equipment the
	 * user chooses (EquipmentId and machine, and the equipment's GroupId), equipment (Equipment.&lt;Type&gt;) in
	 * the group the user chooses (GroupId); null when the user chooses none.
	 */
	public static BusinessObject create(Shell shell, ISiteviewApi api, String busObName) throws SiteviewException {
		// Only these prefixes open the dialog: "EccMonitor.Cpu" picks equipment,
		// "Equipment.Server" picks a group, and any other name is created at once without asking.
		boolean monitor = busObName.startsWith("EccMonitor.");
		if (!monitor && !busObName.startsWith("Equipment."))
			return api.get_BusObService().Create(busObName);
		EquipmentChooserDialog dialog = new EquipmentChooserDialog(shell, monitor);
		// Cancel or closing the window returns null before any record is created.
		if (dialog.open() != Window.OK)
			return null;
		BusinessObject bo = api.get_BusObService().Create(busObName);
		TreeObject chosen = dialog.chosen;
		if (monitor) {
			bo.GetField("EquipmentId").SetValue(new SiteviewValue(chosen.getId()));
			bo.GetField("machine").SetValue(new SiteviewValue(chosen.getId()));
			// Example: choosing equipment E1 under group G1 sets EquipmentId and machine to E1,
			// then moves to E1's parent node, G1 in the tree, so GroupId gets G1.
			chosen = chosen.getParent();
		}
		bo.GetField("GroupId").SetValue(new SiteviewValue(chosen.getId()));
		return bo;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(equipment ? "选择设备" : "选择分组");
		super.configureShell(newShell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 450);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText(equipment ? "监测器所在的设备:" : "设备所在的分组:");
		final Tree tree = new Tree(composite, SWT.BORDER | SWT.SINGLE);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The tree is a snapshot of EccTreeData.cnfroot taken when the dialog opens; the root
		// itself gets no item, and a later reload does not change the shown items.
		fill(tree, EccTreeData.cnfroot);
		tree.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {
				Object node = e.item.getData();
				// Picking a node of the wrong kind clears chosen and disables OK again.
				chosen = (equipment ? node instanceof TreeEquipmentObject : node instanceof TreeGroupObject)
						? (TreeObject) node : null;
				getButton(IDialogConstants.OK_ID).setEnabled(chosen != null);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Double-click or Enter selects the node and closes with OK only when it is of the
				// right kind.
				widgetSelected(e);
				if (chosen != null)
					okPressed();
			}
		});
		return composite;
	}

	/** One item per group and equipment under the node, expanded. */
	private static void fill(Widget parent, TreeObject node) {
		for (TreeObject child : node.getChildren()) {
			TreeItem item = parent instanceof Tree ? new TreeItem((Tree) parent, SWT.NONE)
					: new TreeItem((TreeItem) parent, SWT.NONE);
			String title = child instanceof TreeEquipmentObject ? ((TreeEquipmentObject) child).getTitle() : "";
			// Equipment shows its title unless that is empty; groups always show their name.
			item.setText(title.length() == 0 ? child.getName() : title);
			item.setData(child);
			fill(item, child);
			// Expanded after its children are added, since an item without children cannot expand.
			item.setExpanded(true);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK starts disabled, so create never sees a null chosen after OK.
		createButton(parent, IDialogConstants.OK_ID, "确定", true).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}
}
