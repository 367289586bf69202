/*
 * Calls GetMysqlCounterBundle.getcount for a Mysql monitor and answers either the counter tree
 * dialog it opens or the error box shown on a refused login. In the first test five counters are
 * checked on top of the already saved Opened_tables, so OK is refused with a message.
 * okRefusedThenUncheck records that message, unchecks the saved counter and presses OK again. The
 * stored EccMonitorCount rows and the countlist passed in must then hold just the five picked
 * counters. EquipmentConnectionManager.closeAll runs after each test so no open connection carries
 * over to the next.
 */
package com.obmero.monitor;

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
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.MysqlMessage;
import com.obmero.utils.db.DBQueryUtils;

/** The "..." button of the MySQL panel: status counters of MariaDB on 127.0.0.1:3306 picked in MysqlDialog. */
public class GetMysqlCounterBundleTest {

	/**
	 * Exactly five counters; together with the already saved one, six end up checked.
	 */
	private static final List<String> PICKED = Arrays.asList("Uptime", "Questions", "Connections", "Bytes_received",
			"Bytes_sent");

	@Rule
	public TestContext context = new TestContext();

	private Display display;
	private ISiteviewApi api;
	/** Title and texts of each message box closed, in order. */
	private final List<String> messages = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		display = new Display();
		api = KernelTestStore.open();
	}

	@After
	public void stop() {
		EquipmentConnectionManager.closeAll();
	}

	private BusinessObject monitorOn(String password) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "MySQL", "ServerAddress",
				KernelTestStore.HOST, "Port", "3306", "username", KernelTestStore.TEST_USER, "passwd", password);
		return KernelTestStore.create(api, "EccMonitor.Mysql", "EquipmentId", eq.get_RecId(), "IsKeepalive", "1");
	}

	@Test
	public void moreThanFiveAreRefusedAndTheFiveKeptReplaceTheSavedOne() throws Exception {
		BusinessObject monitor = monitorOn(KernelTestStore.TEST_PASSWORD);
		List<BusinessObject> countlist = new ArrayList<BusinessObject>();
		// The one counter already saved, which the dialog must show checked.
		countlist.add(KernelTestStore.create(api, "EccMonitorCount", "savename", "Opened_tables", "showname",
				"Opened_tables", "monitortype", "EccMonitor.Mysql", "monitorid", monitor.get_RecId()));
		// A one-element array, so the lambda can hand its result back.
		final boolean[] stayedOpen = new boolean[1];
		final Set<String> shown = new TreeSet<String>();
		Answer answer = answerDialog(display, Tree.class, dialog -> {
			Tree tree = find(dialog, Tree.class).get(0);
			TreeItem saved = null;
			for (TreeItem counter : tree.getItems()) {
				// Every status counter is a top-level leaf with no children.
				assertEquals(0, counter.getItemCount());
				shown.add(counter.getText());
				if (PICKED.contains(counter.getText()))
					check(tree, counter, true);
				else if (counter.getText().equals("Opened_tables"))
					saved = counter;
				else
					assertTrue(counter.getText(), !counter.getChecked());
			}
			assertTrue(saved.getChecked());
			// OK with six checked is refused and the dialog stays open. Unchecking the saved
			// counter brings the count to five, and OK then passes. stayedOpen is true when the
			// first OK did not close the dialog.
			stayedOpen[0] = okRefusedThenUncheck(dialog, tree, saved, messages);
		});
		GetMysqlCounterBundle.getcount(monitor, "show status", api, countlist);
		answer.check();

		// Threads_connected shows that the tree lists more counters than the ones picked.
		assertTrue(shown.toString(), shown.containsAll(PICKED) && shown.contains("Threads_connected"));
		assertTrue(stayedOpen[0]);
		// Exactly one box was shown, titled TIPS with the more-than-five text.
		assertEquals(Arrays.asList(MysqlMessage.get().TIPS, MysqlMessage.get().CANT_MORE_THAN_FIVE), messages);
		Set<String> stored = new TreeSet<String>();
		for (Object o : DBQueryUtils.getBussCollection("monitorid", monitor.get_RecId(), "EccMonitorCount", api)) {
			BusinessObject count = (BusinessObject) o;
			assertEquals("EccMonitor.Mysql", KernelTestStore.text(count, "monitortype"));
			stored.add(KernelTestStore.text(count, "savename"));
		}
		// The Opened_tables row is gone and the five picked counters are saved, each with
		// monitortype EccMonitor.Mysql.
		assertEquals(new TreeSet<String>(PICKED), stored);
		// countlist is updated in place, from its single saved entry to five.
		assertEquals(5, countlist.size());
	}

	@Test
	public void refusedLoginGivesTheError() throws Exception {
		BusinessObject monitor = monitorOn("wrong-password");
		List<BusinessObject> countlist = new ArrayList<BusinessObject>();
		// Set up before the call, because the error box opens during getcount.
		closeNextMessage(display, messages);
		GetMysqlCounterBundle.getcount(monitor, "show status", api, countlist);

		assertEquals(Arrays.asList(UIMessage.get().ERROR, UIMessage.get().GET_FAILD), messages);
		// After the failure no Tree dialog is open and countlist is still empty.
		assertNull(shellWith(display, Tree.class));
		assertTrue(countlist.isEmpty());
	}
}
