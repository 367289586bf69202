package com.obmero.custom.ui.control;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import Siteview.SiteviewException;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.custom.ui.ecc.UILabel;
import com.obmero.custom.ui.tools.CustomUIStatus;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.ecc.monitor.nls.UIMessage;

/**
 * A labelled control bound to a business-object field (or to one key inside it, see
 * FieldBinding). Every edit is checked by the before actions, written through into the object and
 * then handed to the after actions. The control carries its holder as data under DATA_KEY, so a
 * form finds its holders by walking its controls.
 */
public abstract class CustomControlHolder {

	public static final String DATA_KEY = "CustomControlHolder";

	protected final UILabel label;
	protected final FieldBinding binding;
	private boolean notEmpty;
	/**
	 * Set while load shows a value, so edited does nothing.
	 */
	private boolean loading;
	private CustomUIStatus status = CustomUIStatus.NORMAL;
	private String statusMessage = "";
	private String tooltip;
	/**
	 * Actions run in the order they were added.
	 */
	private final List<Callable<CustomUIValue<?>>> beforeActions = new ArrayList<Callable<CustomUIValue<?>>>();
	private final List<Callable<CustomUIValue<?>>> afterActions = new ArrayList<Callable<CustomUIValue<?>>>();

	protected CustomControlHolder(UILabel label, FieldBinding binding, boolean notEmpty) {
		this.label = label;
		this.binding = binding;
		this.notEmpty = notEmpty;
		if (label != null)
			label.setNotEmpty(notEmpty);
	}

	/** The SWT control that shows the value. */
	public abstract Control getControl();

	protected abstract String shownText();

	protected abstract void showText(String text);

	/**
	 * Registers the holder on its control, shows the bound value (or the default when the value
	 * is empty, which is then written into the object) and starts following edits.
	 */
	protected void bind(String tooltip, Object defaultValue) {
		this.tooltip = tooltip;
		Control control = getControl();
		// Registered first, so findHolders finds the holder even when reading its value fails.
		control.setData(DATA_KEY, this);
		control.setToolTipText(tooltip);
		try {
			String value = binding.read();
			// The default applies only to an empty value. It is written so that the object holds
			// what the control shows.
			if (value.length() == 0 && defaultValue != null) {
				value = defaultValue.toString();
				binding.write(value);
			}
			// Loaded rather than edited, so no actions run for the initial value.
			load(value);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	/** Shows a value without running the actions or writing it back. */
	protected void load(String value) {
		loading = true;
		try {
			showText(value);
		} finally {
			loading = false;
		}
	}

	/** Called by the control's modify listener. */
	protected void edited() {
		if (loading)
			return;
		for (Callable<CustomUIValue<?>> action : beforeActions) {
			CustomUIValue<?> answer = run(action);
			// The first refusal stops everything: the later before actions, the write and the
			// after actions are skipped, and the value stays unwritten and marked. A null answer,
			// or an action that throws, counts as a pass.
			if (answer != null && !answer.isOk()) {
				mark(CustomUIStatus.ERROR, answer.getMessage());
				return;
			}
		}
		// Clears any mark left by an earlier refusal.
		mark(CustomUIStatus.NORMAL, "");
		try {
			// Written before the after actions run, so they see the new value.
			binding.write(shownText());
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		for (Callable<CustomUIValue<?>> action : afterActions)
			run(action);
	}

	private static CustomUIValue<?> run(Callable<CustomUIValue<?>> action) {
		try {
			return action.call();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addBeforeAction(Callable<CustomUIValue<?>> action) {
		beforeActions.add(action);
	}

	public void addAfterAction(Callable<CustomUIValue<?>> action) {
		afterActions.add(action);
	}

	public void setNotEmpty(boolean notEmpty) {
		this.notEmpty = notEmpty;
		if (label != null)
			label.setNotEmpty(notEmpty);
		// Dropping the requirement clears any error mark, including one set by a before action.
		if (!notEmpty && status == CustomUIStatus.ERROR)
			mark(CustomUIStatus.NORMAL, "");
	}

	public boolean isNotEmpty() {
		return notEmpty;
	}

	/** The label's text without the required marker. */
	public String getLabelText() {
		return label == null ? "" : label.getCaption();
	}

	/** Marks the control (ERROR: red, message as tooltip) or clears the mark (NORMAL). */
	public void showControlStatus(CustomUIStatus status, String message) throws SiteviewException {
		mark(status, message);
	}

	private void mark(CustomUIStatus status, String message) {
		this.status = status;
		this.statusMessage = message == null ? "" : message;
		Control control = getControl();
		// A disposed control is not touched, but the status is still recorded.
		if (control.isDisposed())
			return;
		// ERROR replaces the tooltip with the message. NORMAL restores the tooltip given to bind.
		if (status == CustomUIStatus.ERROR) {
			control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			control.setToolTipText(statusMessage);
		} else {
			control.setBackground(null);
			control.setToolTipText(tooltip);
		}
	}

	public CustomUIStatus getStatus() {
		return status;
	}

	/**
	 * Null when the holder's value may be saved, else the message telling why not: a before
	 * action's refusal still shown, or an empty required value ("notEmptyFormat" gets the label).
	 */
	public String validate(String notEmptyFormat) {
		Control control = getControl();
		// A disposed control always counts as valid.
		if (control.isDisposed())
			return null;
		// A refusal that is still shown is reported before the empty check.
		if (status == CustomUIStatus.ERROR)
			return statusMessage;
		// A value of only blanks counts as empty. The format follows MessageFormat, so "{0} is
		// required" with the label "Name" gives "Name is required".
		if (notEmpty && shownText().trim().length() == 0) {
			String message = java.text.MessageFormat.format(notEmptyFormat, getLabelText());
			mark(CustomUIStatus.ERROR, message);
			return message;
		}
		return null;
	}

	/**
	 * Checks the holders inside the composite: false, after telling the user, at the first that
	 * refuses its value (see validate), while a required field is empty or a refused value shown.
	 */
	public static boolean checkAll(Composite composite) {
		for (CustomControlHolder holder : findHolders(composite)) {
			// Stops at the first refusal, so later holders are neither validated nor marked.
			String message = holder.validate(UIMessage.get().NOT_EMPTY);
			if (message != null) {
				MsgBox.ShowWarning(message);
				return false;
			}
		}
		return true;
	}

	/** The holders of the controls inside the composite, in the order of the controls. */
	public static List<CustomControlHolder> findHolders(Composite composite) {
		List<CustomControlHolder> holders = new ArrayList<CustomControlHolder>();
		collect(composite, holders);
		return holders;
	}

	private static void collect(Control control, List<CustomControlHolder> holders) {
		// Depth-first: a composite's own holder comes before those of its children.
		Object holder = control.getData(DATA_KEY);
		if (holder instanceof CustomControlHolder)
			holders.add((CustomControlHolder) holder);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				collect(child, holders);
		}
	}
}
