package com.obmero.custom.ui.ecc;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Layouts of the monitor and equipment edit panels.
 */
public class UILayoutUtil {

	/**
	 * A grid layout with the given columns, horizontal spacing and vertical spacing, and no
	 * margins.
	 */
	public static GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth, int horizontalSpacing,
			int verticalSpacing) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		// No margins, so nested grids line up with the grid around them; space appears only
		// between cells.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return layout;
	}

	/** Fills the row's width, with the given height. */
	public static GridData createHeightGridData(int heightHint) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = heightHint;
		return data;
	}

	/**
	 * A section of the panel with a title bar and a twistie, filling the panel's width; expanded is
	 * Section.EXPANDED or 0.
	 */
	public static Section createSection(FormToolkit toolkit, Composite panel, String text, int expanded) {
		// expanded is ORed into the style. Section.EXPANDED opens the section; 0 leaves it
		// collapsed.
		Section section = toolkit.createSection(panel, Section.TITLE_BAR | Section.TWISTIE | expanded);
		section.setText(text);
		// BEGINNING without vertical grab, so a collapsed section keeps only its title bar's
		// height.
		section.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		return section;
	}

	/** Makes the composite the section's client, when one was made in the section. */
	public static void setClient(Section section, Composite client) {
		// Ignores a null client, the client already set, or a composite made in another parent.
		// Section.setClient needs a direct child of the section.
		if (client != null && client != section.getClient() && client.getParent() == section)
			section.setClient(client);
	}
}
