package com.obmero.utils.plugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.MsgBox;
import core.busobmaint.BusObMaintView;
import siteview.windows.forms.Branding;

/**
 * Opens editors in the active workbench page: an editor already open on an equal input is
 * brought to the front instead of opening a second one.
 */
public class CommandHandlerUtils {

	public static void openOrActiveEditor(IEditorInput input, String editorId) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			page.openEditor(input, editorId, true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
		} catch (PartInitException e) {
			MessageDialog.openError(page.getWorkbenchWindow().getShell(), Branding.getMessageBoxCaption(), e.getMessage());
		}
	}

	/** The editor of the group (EccGroup) with that RecId. */
	public static void openOrActiveEccMainEditor(String groupId) {
		openRecord("EccGroup", null, groupId);
	}

	/** The editor of the equipment with that RecId (its type's form, Equipment.&lt;type&gt;). */
	public static void openOrActiveMachineMainEditor(String equipmentId) {
		openRecord("Equipment", "EquipmentType", equipmentId);
	}

	/** The editor of the monitor with that RecId (its type's form, EccMonitor.&lt;type&gt;). */
	public static void openOrActiveMonitorMainEditor(String monitorId) {
		openRecord("Monitor", "MonitorType", monitorId);
	}

	private static void openRecord(String busObName, String typeField, String recId) {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		try {
			BusinessObject bo = api.get_BusObService().GetBusinessObject(busObName, recId);
			if (bo == null)
				return;
			if (typeField != null && bo.GetAnnotatedField(typeField) != null
					&& bo.GetAnnotatedField(typeField).get_NativeValue() != null) {
				String member = ("Monitor".equals(busObName) ? "EccMonitor" : busObName) + "."
						+ bo.GetField(typeField).get_NativeValue();
				BusinessObject typed = api.get_BusObService().GetBusinessObject(member, recId);
				if (typed != null)
					bo = typed;
			}
			BusObMaintView.open(api, bo, bo.get_Name(), false, null);
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
	}
}
