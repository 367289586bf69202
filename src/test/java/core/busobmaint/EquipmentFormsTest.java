/*
 * Checks that each equipment kind's new-record form saves a row the kernel can connect to. For
 * each kind the form is filled in on its own shell and saved through the editor. The saved row is
 * then read back through the kernel's data map and turned into a connection by the factory. The
 * result is reduced to a string of the connection class and its OS, so each kind is one assertion.
 */
package core.busobmaint;

import static org.junit.Assert.assertEquals;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;

import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnectionFactory;

/** The equipment forms of the "new" menu (itoss.sql) save records that the kernel connects to by their kind. */
public class EquipmentFormsTest {

	@Rule
	public TestContext context = new TestContext();

	private FormsTestSupport db;
	private Display display;

	@Before
	public void setUp() throws Exception {
		db = new FormsTestSupport("equipmentforms");
		display = new Display();
	}

	@After
	public void tearDown() throws Exception {
		db.close();
	}

	/** The connection the kernel makes for a record saved in the kind's new-record form, fields given as name, value, ... */
	private String connectionOf(String busObName, String... fields) throws Exception {
		Shell shell = new Shell(display);
		BusinessObject bo = db.api.get_BusObService().Create(busObName);
		BusObMaintView view = new BusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, busObName, bo));
		view.createPartControl(shell);
		// The fields arrive as name, value pairs. A Combo box and a Text box are both set through
		// setText, so either kind of control takes the value.
		for (int i = 0; i < fields.length; i += 2) {
			Object box = FormsTestSupport.fieldControl(shell, fields[i]);
			if (box instanceof Combo)
				((Combo) box).setText(fields[i + 1]);
			else
				((Text) box).setText(fields[i + 1]);
		}
		view.doSave(null);
		// The connection is built from the kernel's data map for the saved RecId, not from the
		// form. This way it reflects what was actually stored.
		EquipmentConnection conn = EquipmentConnectionFactory
				.createCconnection(EquipmentConnectionManager.getEquipmentDataMap(bo.get_RecId()));
		shell.dispose();
		// The result is the class name, followed by "/" and the OS when the OS is not empty, for
		// example "SSHConnection/Linux". It is null when the factory returns no connection.
		return conn == null ? null : conn.getClass().getSimpleName() + (conn.getOs().isEmpty() ? "" : "/" + conn.getOs());
	}

	@Test
	public void eachKindSavesARecordThatTheKernelConnectsToItsWay() throws Exception {
		assertEquals("SSHConnection/Linux", connectionOf("Equipment.Unix", "ServerAddress", "127.0.0.1"));
		// Setting connectiontype to Telnet switches the Unix form from SSH to Telnet, and the OS
		// stays Linux.
		assertEquals("TelnetConnection/Linux", connectionOf("Equipment.Unix", "connectiontype", "Telnet"));
		assertEquals("WmiConnection/Windows", connectionOf("Equipment.Windows", "ServerAddress", "127.0.0.1"));
		assertEquals("MysqlConnection", connectionOf("Equipment.MySQL", "Port", "3306"));
		assertEquals("SQLServerConnection", connectionOf("Equipment.SQLServer", "Port", "1433"));
		assertEquals("VMwareConnection", connectionOf("Equipment.VMware", "Port", "8989"));
		// An SNMP Unix record yields no connection from the factory, so the result is null.
		assertEquals(null, connectionOf("Equipment.SNMPUnix", "Community", "public"));
	}
}
