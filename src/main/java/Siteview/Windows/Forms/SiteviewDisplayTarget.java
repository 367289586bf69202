package Siteview.Windows.Forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import Siteview.SiteviewException;
import Siteview.UpdateResult;
import Siteview.Api.BusinessObject;
import Siteview.Api.ControlDef;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.PanelDef;
import Siteview.Api.Relationship;
import Siteview.Api.TextControlDef;
import Siteview.Windows.Forms.Events.IDataPossiblyDirtyEvent;
import siteview.windows.forms.Branding;

/**
 * A form that shows one business object in the controls of its definitions and writes edits
 * back into it.
 */
public class SiteviewDisplayTarget extends Composite
{
	private static final long serialVersionUID = 1L;

	/**
	 * Handlers are raised from a copy of this list, so a handler may add or remove handlers while
	 * it runs.
	 */
	public ArrayList<IDataPossiblyDirtyEvent> DataPossiblyDirty = new ArrayList<IDataPossiblyDirtyEvent>();
	public ArrayList<FormEventHandler> FormAction = new ArrayList<FormEventHandler>();

	protected final ISiteviewApi m_Api;
	protected final List<ControlHolder> m_Holders = new ArrayList<ControlHolder>();
	protected BusinessObject m_BusOb;
	protected BusinessObject m_PrevBusOb;
	protected boolean m_ShowDiffs;
	/**
	 * Package-visible so that TextControlHolder's focus listener can set it directly.
	 */
	ControlHolder m_CurrentHolder;

	protected SiteviewDisplayTarget(Composite parent, ISiteviewApi api)
	{
		super(parent, SWT.NONE);
		m_Api = api;
	}

	/**
	 * Builds the controls of a panel definition into a two-column grid: a caption and a box per
	 * field control, a push button per BUTTON control (its &lt;Action&gt; detail is raised as a
	 * form action), a caption per LABEL control. CUSTOM controls are drawn by their panel class,
	 * not here.
	 */
	protected void BuildControls(Composite parent, PanelDef def)
	{
		for (ControlDef cd : def.get_ControlDefs())
		{
			String category = cd.get_Category();
			if (cd instanceof TextControlDef)
			{
				m_Holders.add(new TextControlHolder(this, parent, (TextControlDef) cd));
			}
			else if ("BUTTON".equalsIgnoreCase(category))
			{
				final String action = cd.get_Detail("Action");
				final String parameter = cd.get_Detail("Parameter");
				// The empty label fills the caption column, which puts the button in the second
				// column of the two-column grid.
				new Label(parent, SWT.NONE);
				Button button = new Button(parent, SWT.PUSH);
				button.setText(cd.get_Label());
				button.addSelectionListener(new SelectionAdapter()
				{
					private static final long serialVersionUID = 1L;

					public void widgetSelected(SelectionEvent e)
					{
						// An empty parameter gives no parameters. Otherwise the text is split at
						// commas: "a,b" gives ["a", "b"], and "a,," gives ["a"] because split
						// drops trailing empty strings.
						List<String> params = parameter.length() == 0 ? new ArrayList<String>()
								: new ArrayList<String>(Arrays.asList(parameter.split(",")));
						// The last argument tells whether Shift was held during the click.
						RaiseFormAction(new FormEventArgs(action, params, SiteviewDisplayTarget.this,
								(e.stateMask & SWT.SHIFT) != 0));
					}
				});
			}
			else if ("LABEL".equalsIgnoreCase(category))
			{
				Label label = new Label(parent, SWT.NONE);
				label.setText(cd.get_Label());
				// Spans both grid columns, so the caption takes a whole row.
				label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			}
		}
	}

	protected void RaiseFormAction(FormEventArgs e)
	{
		// Raised from a copy, so handlers may unsubscribe during the call without a
		// ConcurrentModificationException.
		for (FormEventHandler handler : new ArrayList<FormEventHandler>(FormAction))
			handler.Handler(this, e);
	}

	protected void RaiseDataPossiblyDirty()
	{
		for (IDataPossiblyDirtyEvent handler : new ArrayList<IDataPossiblyDirtyEvent>(DataPossiblyDirty))
			handler.DataPossiblyDirty(this);
	}

	/**
	 * A control was edited: its text goes into the object and listeners hear about it.
	 */
	void HolderEdited(ControlHolder holder)
	{
		// Set before the commit, so the current field is the edited one even when the commit
		// fails.
		m_CurrentHolder = holder;
		try
		{
			holder.CommitTo(m_BusOb);
		}
		catch (SiteviewException e)
		{
			MsgBox.ShowException(e);
		}
		// Runs even after a failed commit, once the error has been shown.
		RaiseDataPossiblyDirty();
	}

	/**
	 * Called by the bound object when one of its fields changed: the controls show the new
	 * values.
	 */
	public void BusObFieldChanged(BusinessObject bo, Field field)
	{
		// Changes of any other object (for example the previous one) are ignored, and so are
		// changes after the widgets are disposed.
		if (bo != m_BusOb || isDisposed())
			return;
		try
		{
			// Every holder reloads, not only the one for the changed field. SetText skips
			// unchanged text and suppresses HolderEdited, so the reload does not write anything
			// back.
			for (ControlHolder holder : m_Holders)
				holder.LoadFrom(m_BusOb);
		}
		catch (SiteviewException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the object. With bStoreOldBusOb the object shown so far is kept as the previous one;
	 * with bShowDiff every control whose value differs from it is marked, the old value as its
	 * tooltip.
	 */
	public void SetDataFromBusOb(BusinessObject busOb, Boolean bStoreOldBusOb, Boolean bShowDiff)
			throws SiteviewException
	{
		// The old object must be saved before m_BusOb is replaced.
		if (bStoreOldBusOb.booleanValue())
			m_PrevBusOb = m_BusOb;
		m_BusOb = busOb;
		// Without a previous object no differences are shown, even when they are asked for.
		m_ShowDiffs = bShowDiff.booleanValue() && m_PrevBusOb != null;
		for (ControlHolder holder : m_Holders)
		{
			holder.LoadFrom(busOb);
			String previous = null;
			// Only text holders are compared. Every other holder gets ShowDiff(null), which clears
			// its mark.
			if (m_ShowDiffs && holder instanceof TextControlHolder)
			{
				previous = ((TextControlHolder) holder).GetFieldText(m_PrevBusOb);
				// The field texts are compared, with an unset value counting as "". Equal texts
				// leave the control unmarked.
				if (previous.equals(((TextControlHolder) holder).GetFieldText(busOb)))
					previous = null;
			}
			holder.ShowDiff(previous);
		}
	}

	/**
	 * The definitions carry no rules, so there is nothing to re-evaluate.
	 */
	public void HandleRuleChanges()
	{
	}

	public BusinessObject get_BusinessObject()
	{
		return m_BusOb;
	}

	public BusinessObject get_PrevBusinessObject()
	{
		return m_PrevBusOb;
	}

	public void ClearPreviousBusOb()
	{
		m_PrevBusOb = null;
		m_ShowDiffs = false;
		for (ControlHolder holder : m_Holders)
			holder.ShowDiff(null);
	}

	public boolean get_ShowDiffsBetweenPrevAndCurrentBusObs()
	{
		return m_ShowDiffs;
	}

	/**
	 * Differences are only shown, never marked as resolved one by one, so they count as unresolved
	 * until the previous object is cleared.
	 */
	public boolean get_HasConcurrencyIssuesBeenResolvedManually()
	{
		return false;
	}

	public boolean get_PossiblyDirty() throws SiteviewException
	{
		// With no object shown the form is never dirty.
		return m_BusOb != null && m_BusOb.get_IsDirty();
	}

	public void CommitAllValues() throws SiteviewException
	{
		for (ControlHolder holder : m_Holders)
			holder.CommitTo(m_BusOb);
	}

	public UpdateResult SaveCurrentObject(boolean bValidate, boolean bRunEvents, Boolean bEnableDedupe)
			throws SiteviewException
	{
		// The controls are not committed first; TextControlHolder writes each edit into the object
		// as it happens.
		return m_BusOb.SaveObject(m_Api, bValidate, bRunEvents);
	}

	public UpdateResult SaveAllObjects(boolean bValidate, boolean bRunEvents) throws SiteviewException
	{
		// The commit comes first so that any control value not yet in the object gets saved.
		CommitAllValues();
		return m_BusOb.SaveObject(m_Api, bValidate, bRunEvents);
	}

	/**
	 * Drops the edits: the shown fields take the stored values again and the object is clean. A
	 * new object gets its fields emptied.
	 */
	public void AbandonCurrentObject() throws SiteviewException
	{
		if (m_BusOb == null)
			return;
		// A new object has no stored copy, so its text fields are emptied instead.
		BusinessObject stored = m_BusOb.get_IsNew() ? null
				: m_Api.get_BusObService().GetBusinessObject(m_BusOb.get_Name(), m_BusOb.get_RecId());
		for (ControlHolder holder : m_Holders)
		{
			if (holder instanceof TextControlHolder)
			{
				String field = holder.get_Def().get_Field();
				Field target = m_BusOb.GetField(field);
				if (stored != null)
					target.SetValue(stored.GetField(field).get_Value());
				else
					target.SetValue(new Siteview.SiteviewValue(""));
			}
		}
		// The resets above go through SetValue, so the flag may only be cleared after them.
		m_BusOb.SetDirty(false);
		// The reload runs with the holders' loading guard set, so it does not write the values
		// back or dirty the object again.
		for (ControlHolder holder : m_Holders)
			holder.LoadFrom(m_BusOb);
		RaiseDataPossiblyDirty();
	}

	/**
	 * Marks (or clears the marks of) the controls whose definition says Required and that are
	 * empty.
	 */
	public void SetRequiredFieldErrorIndicators(boolean show)
	{
		for (ControlHolder holder : m_Holders)
		{
			// Any detail other than "TRUE", in any case, means not required.
			boolean required = "TRUE".equalsIgnoreCase(holder.get_Def().get_Detail("Required").trim());
			Object value = holder.get_Value();
			// With show false every mark is cleared. A value of only blanks counts as empty.
			holder.ShowRequiredError(show && required && (value == null || value.toString().trim().length() == 0));
		}
	}

	public ControlHolder get_CurrentHolder()
	{
		return m_CurrentHolder;
	}

	public Field get_CurrentField() throws SiteviewException
	{
		// Null when no control has been edited or focused, when no object is shown, or when the
		// control has no field.
		if (m_CurrentHolder == null || m_BusOb == null || m_CurrentHolder.get_Def().get_Field().length() == 0)
			return null;
		return m_BusOb.GetField(m_CurrentHolder.get_Def().get_Field());
	}

	/**
	 * Lists the objects related to the shown one, each relationship with its current object.
	 */
	public void ViewOmegaPanel()
	{
		StringBuilder text = new StringBuilder();
		try
		{
			if (m_BusOb != null)
			{
				for (Relationship rel : m_BusOb.get_Relationships())
				{
					// Relationships that are not loaded show "-" and are not loaded here.
					BusinessObject current = rel.get_IsLoaded() ? rel.get_CurrentBusinessObject() : null;
					text.append(rel.get_Id()).append(": ")
							.append(current == null ? "-" : current.get_Alias() + " " + current.get_RecId()).append('\n');
				}
			}
		}
		catch (SiteviewException e)
		{
			// An error ends the list with its message, and the lines built so far stay.
			text.append(e.getMessage());
		}
		MessageDialog.openInformation(getShell(), Branding.getMessageBoxCaption(), text.toString());
	}
}
