/*
 * Supplies a custom SWT panel that wraps the main business object in an EquipmentLayoutComposite,
 * with an empty basic section and a two-column advanced section filled by EquipmentCommonContent.
 * Saves started from the composite go back through this extension's saveBOContainerAllBO, and
 * dirty-state changes toggle the composite's save button.
 */
package com.obmero.equipment;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.equipment.nls.DomainManagementMessage;
import com.obmero.equipment.ui.EquipmentLayoutComposite;
import com.obmero.equipment.ui.common.EquipmentCommonContent;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class DomainManagementUI extends CustomPanelExtension {
    private EquipmentLayoutComposite equipmentLayoutComposite;
    /**
     * Read only when createCustomUI builds the composite, so initRelationBO must run before that
     * call to have any effect; otherwise it stays false.
     */
    private boolean ifCreate;
    private BusinessObject bo;

    public DomainManagementUI(ISiteviewApi siteviewApi,
            BusinessObject mainBusinessObject) throws SiteviewException {
        super(siteviewApi, mainBusinessObject);
    }

    public void createCustomUI(Composite parent) {
        // Kept in a field so the anonymous composite's advanced section can reach it through the
        // outer instance.
        this.bo = super.getMainBusinessObject();
        this.equipmentLayoutComposite = new EquipmentLayoutComposite(
                parent, SWT.NONE,
                DomainManagementMessage.get().DomainManagement,
                super.getMainBusinessObject(), null, null, super.getSiteviewApi(),
                this.ifCreate, null) {
            // The basic section gets a bare composite with no layout and no children.
            public Composite createBasicComposite(Section basicSection) {
                return new Composite(basicSection,
                        SWT.NONE);
            }

            public Composite createadvancedComposite(
                    Section advancedSection) throws SiteviewException {
                Composite composite = new Composite(advancedSection,
                        SWT.NONE);
                GridLayoutFactory.fillDefaults().numColumns(2)
                        .extendedMargins(0, 0, 0, 0).spacing(10, 5)
                        .applyTo(composite);
                EquipmentCommonContent commonContent = new EquipmentCommonContent(
                        DomainManagementUI.this.bo);
                commonContent.createDependComposite(composite);
                return composite;
            }

            public boolean save() throws SiteviewException {
                // Saving from the layout composite goes through the outer override, which calls
                // the superclass container save.
                return DomainManagementUI.this.saveBOContainerAllBO();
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
        // Null until createCustomUI runs, so before then only the superclass dirty flag changes.
        if (this.equipmentLayoutComposite != null)
            this.equipmentLayoutComposite.setSavaButton(isDirty);
        super.setDirty(isDirty);
    }
}
