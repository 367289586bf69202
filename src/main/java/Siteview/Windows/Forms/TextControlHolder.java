/*
 * Binds one field to a Text box, or to a Combo when the definition asks for a combo box. Edits go
 * from the modify listener to the target's HolderEdited, which commits them. Loads come from the
 * target through LoadFrom and SetText. Focus records this holder as the target's current one.
 */
package Siteview.Windows.Forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.TextControlDef;

/**
 * A caption and a text box (or an editable combo box offering its listed values) bound to one
 * field. Every edit is written into the field at once, so the object's dirty flag follows the
 * typing.
 */
public class TextControlHolder extends ControlHolder
{
	private final Label m_Label;
	private final Text m_Text;
	private final Combo m_Combo;
	/**
	 * True only while SetText changes the control, so the modify listener can tell a programmatic
	 * load from a user edit.
	 */
	private boolean m_Loading;

	TextControlHolder(SiteviewDisplayTarget target, Composite parent, TextControlDef def)
	{
		super(target, def);
		m_Label = new Label(parent, SWT.NONE);
		// An empty label falls back to the field name as caption.
		m_Label.setText(def.get_Label().length() > 0 ? def.get_Label() : def.get_Field());
		if (def.get_UseComboBox())
		{
			m_Combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
			m_Combo.setItems(def.get_Items());
			// Exactly one of m_Text and m_Combo is non-null, chosen by get_UseComboBox; the other
			// getters rely on this.
			m_Text = null;
		}
		else
		{
			m_Text = new Text(parent, SWT.SINGLE | SWT.BORDER);
			m_Combo = null;
		}
		Control control = get_Control();
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		control.setData("field", def.get_Field());
		ModifyListener modify = new ModifyListener()
		{
			private static final long serialVersionUID = 1L;

			public void modifyText(ModifyEvent e)
			{
				// Without this check, every load would be committed back into the object and raise
				// the dirty event.
				if (!m_Loading)
					m_Target.HolderEdited(TextControlHolder.this);
			}
		};
		if (m_Text != null)
			m_Text.addModifyListener(modify);
		else
			m_Combo.addModifyListener(modify);
		control.addFocusListener(new FocusAdapter()
		{
			private static final long serialVersionUID = 1L;

			public void focusGained(FocusEvent e)
			{
				// The current holder changes on focus alone, even before any edit, so
				// get_CurrentField follows the focused control.
				m_Target.m_CurrentHolder = TextControlHolder.this;
			}
		});
	}

	public Control get_Control()
	{
		return m_Text != null ? m_Text : m_Combo;
	}

	public Object get_Value()
	{
		return m_Text != null ? m_Text.getText() : m_Combo.getText();
	}

	public void SetFocus()
	{
		get_Control().setFocus();
	}

	private void SetText(String text)
	{
		// An equal text is skipped, so no modify event fires. For example, loading "A" into a box
		// that already shows "A" changes nothing.
		if (text.equals(get_Value()))
			return;
		m_Loading = true;
		try
		{
			if (m_Text != null)
				m_Text.setText(text);
			else
				m_Combo.setText(text);
		}
		finally
		{
			m_Loading = false;
		}
	}

	private static String FieldText(Field field) throws SiteviewException
	{
		// A missing field and a null native value both read as "", so they compare equal to an
		// empty box.
		if (field == null || field.get_NativeValue() == null)
			return "";
		return field.get_Value().toString();
	}

	void LoadFrom(BusinessObject bo) throws SiteviewException
	{
		// A null object empties the control.
		SetText(FieldText(bo == null ? null : bo.GetField(m_Def.get_Field())));
	}

	void CommitTo(BusinessObject bo) throws SiteviewException
	{
		if (bo == null)
			return;
		Field field = bo.GetField(m_Def.get_Field());
		String text = (String) get_Value();
		// SetValue is called only when the text differs from the field's text, so re-committing
		// unchanged values through CommitAllValues does not touch the field.
		if (!text.equals(FieldText(field)))
			field.SetValue(new SiteviewValue(text));
	}

	void ShowDiff(String previousValue)
	{
		Control control = get_Control();
		// Null clears the mark: the label gets the default color and the tooltip is removed.
		// Otherwise the label turns blue and the old value becomes the tooltip.
		if (previousValue == null)
		{
			m_Label.setForeground(null);
			control.setToolTipText(null);
		}
		else
		{
			m_Label.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			control.setToolTipText(previousValue);
		}
	}

	void ShowRequiredError(boolean show)
	{
		Color red = get_Control().getDisplay().getSystemColor(SWT.COLOR_RED);
		// This shares the label color with ShowDiff, so whichever of the two runs last decides the
		// color.
		m_Label.setForeground(show ? red : null);
	}

	String GetFieldText(BusinessObject bo) throws SiteviewException
	{
		// Unlike LoadFrom, this needs a non-null object.
		return FieldText(bo.GetField(m_Def.get_Field()));
	}
}
