/*
 * Routes navigation-target command strings to handlers that open a business object in the
 * maintenance editor, save the active maintenance editor, or reflectively call SaveBusOb on a
 * parameter object whose class name ends in BusObMaintUC. ProcessCommand compares the action
 * exactly and returns null in every case, and an unknown action does nothing.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import siteview.windows.forms.ICommandHandler;

public class NavTargetCommandHandler implements ICommandHandler {

	public Object ProcessCommand(String action,
			Collection actionParameters) throws SiteviewException {

		if (action.equals("NavTarget.save")) {
			ProcessSave(action, actionParameters);
		} else if (action.equals("NavTarget.open")) {
			ProcessOpen(action,actionParameters);
		} else if (action.equals("NavTarget.BusObMaintUC.SAVE")){
			ProcessSaveBusObMainUC(action,actionParameters);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private void ProcessOpen(String action, Collection actionParameters) throws SiteviewException{
		// An empty parameter collection opens nothing; otherwise only the first element is used,
		// and it must be a BusinessObject or the cast throws ClassCastException.
		if (actionParameters.size() > 0) {
			ArrayList al = new ArrayList();
			al.addAll(actionParameters);
			BusinessObject bo = (BusinessObject) al.get(0);
			BusObMaintView.open(ConnectionBroker.get_SiteviewApi(), bo);
		}
	}

	private void ProcessSave(String strCommand, Collection collCommandParams) {
		// The save goes to whatever editor is active in the current workbench page; if that is not
		// a BusObMaintView the command is ignored, and doSave gets a null progress monitor.
		IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		
		if (editor instanceof BusObMaintView){
			((BusObMaintView)editor).doSave(null);
		}

	}

    private void ProcessSaveBusObMainUC(String strCommand, Collection collCommandParams) throws SiteviewException{
        if (collCommandParams.size() > 0) {
            Object obj = collCommandParams.iterator().next();
            Class c = obj.getClass();
            // Matching is by class-name suffix, so any class whose name ends in BusObMaintUC
            // qualifies, and SaveBusOb must be a no-argument method declared on that exact class,
            // not inherited.
            if (c.getName().endsWith("BusObMaintUC")){
                try {
                    Method method = c.getDeclaredMethod("SaveBusOb", null);
                    method.invoke(obj, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A save that could not run reaches the caller, with the save's own message.
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    throw new SiteviewException(cause.getMessage(), e);
                } 
            }
        }
    }

}
