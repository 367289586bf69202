/*
 * Builds the master side of the dictionary form: a titled section holding a single-select list of
 * four entry objects. Its selections are passed to the managed form, so the details part can swap
 * in the page registered for the entry's class. createContent lets MasterDetailsBlock build the
 * sash, master and details first, then sizes them; createMasterPart and registerPages are called
 * back from that super call.
 */
package com.obmero.workorder.datadictionary.unit;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import com.obmero.workorder.nls.WorkOrderMessage;

/**
 * The work-order data dictionary: a list of the four kinds of entry (areas, unit types, units,
 * unit staff) beside the details part, which shows the page of the chosen kind.
 */
public class DataDictionaryUnitBlock extends MasterDetailsBlock {

	/** The list takes a sixth of the width; the pages' tables need the rest. */
	@Override
	public void createContent(IManagedForm managedForm) {
		super.createContent(managedForm);
		// sashForm exists only after super.createContent, and the array needs one weight per sash
		// child, master then details.
		sashForm.setWeights(new int[] { 1, 5 });
	}

	@Override
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		FormToolkit toolkit = managedForm.getToolkit();
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(WorkOrderMessage.get().LIST);
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(1, false));
		section.setClient(client);
		// Registering the SectionPart gives fireSelectionChanged a form part to name as the source
		// of each selection.
		final SectionPart part = new SectionPart(section);
		managedForm.addPart(part);

		TableViewer viewer = new TableViewer(client, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// The plain LabelProvider shows toString, which NamedObject answers with the name each
		// entry was built with.
		viewer.setLabelProvider(new LabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				managedForm.fireSelectionChanged(part, event.getSelection());
			}
		});
		WorkOrderMessage message = WorkOrderMessage.get();
		// The entries carry only a display name and no id; the details part picks a page by their
		// class, so each must be an instance of a class registered below.
		viewer.setInput(new Object[] { new AreaVO(message.AREA), new UnitTypeVO(message.UNIT_TYPE), new UnitVO(message.UNIT),
				new UnitStaffVO(message.UNIT_STAFF) });
	}

	@Override
	protected void registerPages(DetailsPart detailsPart) {
		detailsPart.registerPage(AreaVO.class, new AreaDetailsPage());
		detailsPart.registerPage(UnitTypeVO.class, new UnitTypeDetailsPage());
		detailsPart.registerPage(UnitVO.class, new UnitDetailsPage());
		detailsPart.registerPage(UnitStaffVO.class, new UnitStaffDetailsPage());
	}

	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
	}
}
