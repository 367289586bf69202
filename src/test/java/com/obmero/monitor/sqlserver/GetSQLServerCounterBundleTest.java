/*
 * Drives GetSQLServerCounterBundle.getcount, which reads counters from a SQLServerStub server and
 * lets them be picked in a tree dialog. Each message box the test closes is recorded in messages.
 * @Before makes a new Display and store, a server on a free port with the login
 * monitor/monitor-pw, and an SQLServer equipment with an EccMonitor.SQLServer monitor; @After
 * closes the server. Dialog handlers from PickerTestUi are registered before getcount is called
 * and checked with answer.check after it returns.
 */
package com.obmero.monitor.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obmero.ecc.kernel.PickerTestUi.answerDialog;
import static com.obmero.ecc.kernel.PickerTestUi.check;
import static com.obmero.ecc.kernel.PickerTestUi.closeNextMessage;
import static com.obmero.ecc.kernel.PickerTestUi.find;
import static com.obmero.ecc.kernel.PickerTestUi.okRefusedThenUncheck;
import static com.obmero.ecc.kernel.PickerTestUi.shellWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi.Answer;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.SQLServerMessage;
import com.obmero.stubs.sqlserver.SQLServerStub;
import com.obmero.utils.db.DBQueryUtils;

/** The "..." button of the counter monitor's panel: counters of the SQL Server stand-in picked in SQLServerDialog. */
public class GetSQLServerCounterBundleTest {

	@Rule
	public TestContext context = new TestContext();

	private Display display;
	private ISiteviewApi api;
	private SQLServerStub server;
	private BusinessObject monitor;
	/** Title and texts of each message box closed, in order. */
	private final List<String> messages = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		display = new Display();
		api = KernelTestStore.open();
		// Port 0 lets the server choose a free port, read back with getPort for the equipment
		// record.
		server = new SQLServerStub(0, "monitor", "monitor-pw", null);
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SQLServer", "ServerAddress",
				KernelTestStore.HOST, "Port", String.valueOf(server.getPort()), "username", "monitor", "passwd",
				"monitor-pw");
		monitor = KernelTestStore.create(api, "EccMonitor.SQLServer", "EquipmentId", eq.get_RecId(), "IsKeepalive",
				"1");
	}

	@After
	public void stop() {
		server.close();
	}

	@Test
	public void moreThanFiveAreRefusedAndTheFiveKeptReplaceTheSavedOne() throws Exception {
		// These five lock counters are all checked in the dialog; together with the saved counter
		// that is already checked, that makes six, one over the limit.
		String[] locks = { "Number of Deadlocks/sec", "Average Wait Time (ms)", "Lock Requests/sec",
				"Lock Timeouts/sec", "Lock Waits/sec" };
		for (String counter : locks)
			server.addCounter("SQLServer:Locks", counter, "_Total", 1, 272696576);
		server.addCounter("SQLServer:Databases", "Active Transactions", "_Total", 3, 65792);
		server.addCounter("SQLServer:Databases", "Percent Log Used", "_Total", 41, 65792);
		// Three Databases counters are added, but the dialog lists only two of them under that
		// group.
		server.addCounter("SQLServer:Databases", "Log Flushes/sec", "db1", 7, 272696576);
		// countlist starts with the one saved counter, Percent Log Used, whose tree item must show
		// as checked.
		List<BusinessObject> countlist = new ArrayList<BusinessObject>();
		countlist.add(KernelTestStore.create(api, "EccMonitorCount", "savename", "Percent Log Used", "showname",
				"Percent Log Used", "monitortype", "EccMonitor.SQLServer", "monitorid", monitor.get_RecId()));
		// An array and a set, because the lambda runs while getcount is open and can only write
		// results through effectively final references.
		final boolean[] stayedOpen = new boolean[1];
		final Set<String> groups = new TreeSet<String>();
		Answer answer = answerDialog(display, Tree.class, dialog -> {
			Tree tree = find(dialog, Tree.class).get(0);
			TreeItem saved = null;
			for (TreeItem group : tree.getItems()) {
				// Records each group as "name:count" to compare the shape of the tree.
				groups.add(group.getText() + ":" + group.getItemCount());
				for (TreeItem counter : group.getItems()) {
					if (group.getText().equals("SQLServer:Locks"))
						check(tree, counter, true);
					else if (counter.getText().equals("Percent Log Used"))
						saved = counter;
				}
			}
			assertTrue(saved.getChecked());
			// OK with six checked must be refused while the dialog stays open; unchecking the
			// saved counter then leaves the five lock counters.
			stayedOpen[0] = okRefusedThenUncheck(dialog, tree, saved, messages);
		});
		GetSQLServerCounterBundle.getcount(monitor, api, countlist);
		answer.check();

		assertEquals(new TreeSet<String>(Arrays.asList("SQLServer:Locks:5", "SQLServer:Databases:2")), groups);
		assertTrue(stayedOpen[0]);
		// Exactly one box was closed: title TIPS, text CANT_MORE_THAN_FIVE.
		assertEquals(Arrays.asList(SQLServerMessage.get().TIPS, SQLServerMessage.get().CANT_MORE_THAN_FIVE), messages);
		// The stored rows for this monitor must be exactly the five lock counters, all typed
		// EccMonitor.SQLServer; the saved Percent Log Used row is gone, and countlist now holds
		// five.
		Set<String> stored = new TreeSet<String>();
		for (Object o : DBQueryUtils.getBussCollection("monitorid", monitor.get_RecId(), "EccMonitorCount", api)) {
			BusinessObject count = (BusinessObject) o;
			assertEquals("EccMonitor.SQLServer", KernelTestStore.text(count, "monitortype"));
			stored.add(KernelTestStore.text(count, "savename"));
		}
		assertEquals(new TreeSet<String>(Arrays.asList(locks)), stored);
		assertEquals(5, countlist.size());
	}

	@Test
	public void noCountersGiveTheError() throws Exception {
		List<BusinessObject> countlist = new ArrayList<BusinessObject>();
		// With no counters on the server, getcount shows an error box instead of the tree dialog;
		// closeNextMessage closes that box and records its title and text.
		closeNextMessage(display, messages);
		GetSQLServerCounterBundle.getcount(monitor, api, countlist);

		assertEquals(Arrays.asList(UIMessage.get().ERROR, UIMessage.get().GET_FAILD), messages);
		assertNull(shellWith(display, Tree.class));
		// Nothing was picked, so countlist stays empty.
		assertTrue(countlist.isEmpty());
	}
}
