package com.obmero.monitor.vmware.hostcpu;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.monitor.nls.UIMessage;

/** The panel of a new VMware host CPU monitor: title, run frequency, and the save that keeps it alive. */
public class VMwareHostCpuUITest {

	@Rule
	public TestContext context = new TestContext();

	@Test
	public void savesTheNewMonitorAsKeptAlive() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject monitor = api.get_BusObService().Create("EccMonitor.VMwareHostCpu");
		Shell shell = new Shell(new Display());
		VMwareHostCpuUI panel = new VMwareHostCpuUI(api, monitor);
		panel.initRelationBO(true);
		panel.createCustomUI(shell);

		Text title = null;
		Button save = null;
		for (Control c : all(shell, new ArrayList<Control>())) {
			if (c instanceof Text && title == null)
				title = (Text) c;
			if (c instanceof Button && UIMessage.get().SAVE.equals(((Button) c).getText()))
				save = (Button) c;
		}
		title.setText("esx cpu");
		save.notifyListeners(SWT.Selection, null);

		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("esx cpu", KernelTestStore.text(monitor, "Title"));
		assertEquals("true", KernelTestStore.text(monitor, "IsKeepalive"));
	}

	private static List<Control> all(Composite parent, List<Control> found) {
		for (Control c : parent.getChildren()) {
			found.add(c);
			if (c instanceof Composite)
				all((Composite) c, found);
		}
		return found;
	}
}
