package com.obmero.utils.plugin;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;
import core.busobmaint.BusObMaintView;

/**
 * Opens the program's editors from commands and links, or brings an editor that is already open on
 * the same input to the front.
 */
public class CommandHandlerUtils {

	private static final String MONITOR_PREFIX = "EccMonitor.";
	private static final String EQUIPMENT_PREFIX = "Equipment.";

	private CommandHandlerUtils() {
	}

	/** Activates the editor of the active page open on an equal input, else opens one with that id. */
	public static void openOrActiveEditor(IEditorInput input, String editorId) {
		// openEditor with activate true brings an editor already open on an equal input to the
		// front rather than opening a second one.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			page.openEditor(input, editorId, true);
		} catch (PartInitException e) {
			// A failed open is only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	/** The group's record (business object EccGroup) in the business-object editor. */
	public static void openOrActiveEccMainEditor(String groupId) throws SiteviewException {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		openRecord(api, "EccGroup", groupId);
	}

	/** The equipment's record (business object Equipment.&lt;EquipmentType&gt;) in the business-object editor. */
	public static void openOrActiveMachineMainEditor(String equipmentId) throws SiteviewException {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		// The stored type may have the "Equipment." prefix or lack it; the business object name
		// always has it.
		String type = type(api, "SELECT EquipmentType FROM Equipment WHERE RecId = ?", equipmentId);
		// Unknown equipment opens nothing.
		if (type != null)
			openRecord(api, type.startsWith(EQUIPMENT_PREFIX) ? type : EQUIPMENT_PREFIX + type, equipmentId);
	}

	/** The monitor's record (business object EccMonitor.&lt;MonitorType&gt;) in the business-object editor. */
	public static void openOrActiveMonitorMainEditor(String monitorId) throws SiteviewException {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		// The stored type may have the "EccMonitor." prefix or lack it; the business object name
		// always has it.
		String type = type(api, "SELECT MonitorType FROM Monitor WHERE RecId = ?", monitorId);
		if (type != null)
			openRecord(api, type.startsWith(MONITOR_PREFIX) ? type : MONITOR_PREFIX + type, monitorId);
	}

	/** The type column of the record, or null when there is no such record. */
	private static String type(ISiteviewApi api, String sql, String recId) throws SiteviewException {
		if (recId == null)
			return null;
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(sql, recId);
		if (t.get_Rows().isEmpty())
			return null;
		// First column of the first row. A null type gives "", which leaves the business object
		// name as just the prefix.
		Object type = t.get_Rows().get(0).get_Item(0);
		return type == null ? "" : type.toString();
	}

	private static void openRecord(ISiteviewApi api, String busObName, String recId) throws SiteviewException {
		if (recId == null)
			return;
		// Nothing opens when no business object comes back for the record.
		BusinessObject bo = api.get_BusObService().GetBusinessObject(busObName, recId);
		// BusObMaintView.open opens the editor of the record's panel; the page brings an editor
		// already open on the same record to the front instead.
		if (bo != null)
			BusObMaintView.open(api, bo, busObName, null);
	}
}
