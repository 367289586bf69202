/*
 * Composite shown when there is no business-object record to display: a message label and a link
 * for creating a new record. InitBusObInfo must be called after construction to fill the label's
 * text and its optional 16x16 image from the alias and image name.
 */
package core.busobmaint;

import Siteview.BusinessLogic.EventHandler;
import Siteview.EventArgs;
import Siteview.SiteviewException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import siteview.windows.forms.ImageResolver;
import siteview.windows.forms.SwtImageConverter;

public class NoRecordForm extends Composite {

	private Link m_btnNew;
	private Label m_lblMessage;

	public NoRecordForm(Composite parent, int style) {
		super(parent, style);
		InitializeComponent();
	}

	public enum Reason {
		NoRecordsAtAll, SingleRecordMissing
	}

	public void InitBusObInfo(String strAlias, String strAssocImage,
			Reason reason) throws SiteviewException {

		// A null reason matches neither branch and leaves the label's text unchanged.
		if (reason == Reason.NoRecordsAtAll) {
			String format = "\u6ca1\u6709\u53ef\u4ee5\u663e\u793a\u7684\u8bb0\u5f55\u3002";//$NON-NLS-1$
			m_lblMessage.setText(String.format(format, strAlias));
		} else if (reason == Reason.SingleRecordMissing) {
			String message = "\u8bb0\u5f55\u4e22\u5931";//$NON-NLS-1$
			m_lblMessage.setText(String.format(message, strAlias));
		}

		Image asImage = null;
		// strAssocImage must not be null; an empty name skips image resolution.
		if (strAssocImage.length() > 0) {
		    asImage = SwtImageConverter.ConvertToSwtImage(ImageResolver.get_Resolver().ResolveImage(strAssocImage, 16, 16));
		}
		// Only a resolved image is set, since under RAP setImage (even with null) clears the text; an
		// empty image name leaves any previous image.
		if (asImage != null) m_lblMessage.setImage(asImage);
		// Resizes the label to fit its new text and image.
		m_lblMessage.pack();

	}

	private void InitializeComponent() {
		m_lblMessage = new Label(this, SWT.NONE);
		m_btnNew = new Link(this, SWT.NONE);

		m_btnNew.setText("<a>\u65b0\u5efa</a>");//$NON-NLS-1$
		
		m_btnNew.pack();
	}

	/**
	 * 新建
	 */
	public EventHandler NewRecordClicked;
	private void m_NewClicked(Object sender, EventArgs e) {
	}
}
