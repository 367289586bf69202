/*
 * Makes a form field's caption as a markup-enabled label that ends in a red asterisk span when the
 * field is required, escaping the caption so that only the span is read as markup.
 */
package com.obmero.custom.ui.ecc;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The caption of a form field; a required field's caption carries a red "*".
 */
public class UILabel {

	private final Label label;
	private final String caption;
	private boolean notEmpty;

	public UILabel(Composite parent, String caption, boolean notEmpty) {
		this.caption = caption == null ? "" : caption;
		label = new Label(parent, SWT.NONE);
		label.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		setNotEmpty(notEmpty);
	}

	public void setNotEmpty(boolean notEmpty) {
		this.notEmpty = notEmpty;
		// The text is rebuilt from the stored raw caption on every call, so toggling the required
		// state never stacks asterisks.
		String text = escape(caption);
		label.setText(notEmpty ? text + "<span style='color:red'>*</span>" : text);
	}

	public boolean isNotEmpty() {
		return notEmpty;
	}

	public String getCaption() {
		return caption;
	}

	public Label getLabel() {
		return label;
	}

	/**
	 * "&" is replaced first; otherwise the "&" of "&lt;" and "&gt;" would be escaped again.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
