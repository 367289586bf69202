/*
 * Builds the custom panel for a task-schedule equipment record: createCustomUI takes the main
 * business object and wraps it in an EquipmentLayoutComposite whose basic section is empty, whose
 * advanced section shows dependency content, and whose save goes back to this panel. The ifCreate
 * flag is read only when that composite is built, so initRelationBO must run first.
 */
package com.obmero.equipment.taskscheduling;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.equipment.nls.EquipmentMessage;
import com.obmero.equipment.ui.EquipmentLayoutComposite;
import com.obmero.equipment.ui.common.EquipmentCommonContent;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class TaskScheduleEquipmentUI extends CustomPanelExtension{
	
	private EquipmentLayoutComposite equipmentLayoutComposite;
	private boolean ifCreate;
	private BusinessObject bo;
	public TaskScheduleEquipmentUI(ISiteviewApi api, BusinessObject bo)
			throws SiteviewException {
		super(api,bo);
	}
	/**
	 * Splitting on runs of one or more spaces yields four tokens here, so index 2 prints "PID".
	 */
	public static void main(String[] args) {
			String line = "w6b:/itsm#Subsystem         Group            PID          Status";
			System.out.println(line.split(" {1,}")[2]);
	}
	
	@Override
	public void createCustomUI(Composite parent) {
		bo = super.getMainBusinessObject();
		// The current value of ifCreate is passed now, so later calls to initRelationBO do not
		// affect this composite.
		equipmentLayoutComposite = new EquipmentLayoutComposite(parent,
				SWT.NONE, EquipmentMessage.get().TaskSchedule, bo, null,
				null, super.getSiteviewApi(), ifCreate,
				null) {

			@Override
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				// The basic section gets an empty composite with no children.
				return new Composite(basicSection,SWT.NONE);
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				// Two columns with no outer margins.
				GridLayoutFactory.fillDefaults().numColumns(2)
						.extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(composite);

				EquipmentCommonContent commonContent = new EquipmentCommonContent(bo); 
				commonContent.createDependComposite(composite);
				return composite;
			}

			@Override
			public boolean save() throws SiteviewException {
				// The qualified this reaches the outer panel's save instead of a method of the
				// anonymous composite.
				return TaskScheduleEquipmentUI.this.saveBOContainerAllBO();
			}

		};
		
	}
	
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}
	
	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		return super.saveBOContainerAllBO();
	}
	
	@Override
	public void setDirty(boolean isDirty) {
		// The composite is null until createCustomUI runs, so earlier calls only update the
		// superclass state.
		if(equipmentLayoutComposite!=null){
			equipmentLayoutComposite.setSavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}
}
