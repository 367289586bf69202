package com.obmero.equipment.ui;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

/**
 * Test support for the tests of the equipment and monitor panels: before each test an
 * EquipmentStore named after the test class and a shell for the panel; after it, the store is
 * dropped (after the subclass's own @After methods).
 */
public abstract class EquipmentPanelFixture {

	/**
	 * TestContext provides the RAP context that Display and Shell need in a test.
	 */
	@Rule
	public TestContext context = new TestContext();

	protected EquipmentStore store;
	protected Shell shell;

	@Before
	public void openStoreAndShell() throws Exception {
		// Naming the store after the test class gives each class its own in-memory database.
		store = new EquipmentStore(getClass().getSimpleName());
		shell = new Shell(new Display());
	}

	@After
	public void dropStore() throws Exception {
		store.drop();
	}
}
