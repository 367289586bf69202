/*
 * Walks SWT control trees recursively to act on tagged widgets. Buttons are recognised by their
 * data tag, "SaveButton" or "CancelButton". One pass enables or disables save buttons, and another
 * gives cancel buttons a listener that clears the extension's dirty flag. Help labels and sections
 * with the listed titles are shown or hidden, and every affected ancestor is laid out again so the
 * space they used is reclaimed.
 */
package core.busobmaint;

import core.busobmaint.nls.Message;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class BusObViewUtils
{
	/**
	 * Localized titles; showOrHideControl toggles only the sections whose text matches one of
	 * these.
	 */
	public static String[] remarkSectionTitles = new String[]{Message.getNls("WINDOWS_CONFIG_TITLE"), Message.getNls("SNMP_WINDOWS_CONFIG_TITLE")};
	public static List<String> remarkSectionTitleList = Arrays.asList(remarkSectionTitles);
	
	/**
	 * The entry point applies the same rule as setButtonEnable to body's direct children and
	 * recurses into each nested Composite at any depth.
	 */
	public static void setSaveButtonStatus(Composite body, boolean enabled)
	{
		for (Control control : body.getChildren())
		{
			if (control instanceof Composite)
			{
				setButtonEnable((Composite) control, enabled);
			}
			else
			{
				if (control instanceof Button && "SaveButton".equals(((Button) control).getData()))
				{
					((Button) control).setEnabled(enabled);
				}
			}
		}
	}

	public static void setButtonEnable(final Composite child, boolean enabled)
	{
		for (Control control : child.getChildren())
		{
			if (control instanceof Composite)
			{
				setButtonEnable((Composite) control, enabled);
			}
			else
			{
				if (control instanceof Button && "SaveButton".equals(((Button) control).getData()))
				{
					((Button) control).setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * 设置取消按钮事件
	 * @param panelExtension 
	 */
	public static void setCancelButtonEvent(Composite body, final CustomPanelExtension panelExtension)
	{
		// Each call adds a new listener to every matching button, so calling it twice on the same
		// tree registers the handler twice.
		for (Control control : body.getChildren())
		{
			if (control instanceof Composite)
			{
				setCancelButtonEventFromChild((Composite) control, panelExtension);
			}
			else
			{
				if (control instanceof Button && "CancelButton".equals(((Button) control).getData()))
				{
					((Button) control).addSelectionListener(new SelectionAdapter()
					{
						private static final long serialVersionUID = 1L;

						public void widgetSelected(SelectionEvent e)
						{
							// Cancelling clears the dirty flag only when it is set.
							if (panelExtension.getDirty())
							{
								panelExtension.setDirty(false);
							}
						}
					});
				}
			}
		}
	}

	public static void setCancelButtonEventFromChild(Composite child, final CustomPanelExtension panelExtension)
	{
		for (Control control : child.getChildren())
		{
			if (control instanceof Composite)
			{
				setCancelButtonEventFromChild((Composite) control, panelExtension);
			}
			else
			{
				if (control instanceof Button && "CancelButton".equals(((Button) control).getData()))
				{
					((Button) control).addSelectionListener(new SelectionAdapter()
					{
						private static final long serialVersionUID = 1L;

						public void widgetSelected(SelectionEvent e)
						{
							if (panelExtension.getDirty())
							{
								panelExtension.setDirty(false);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 在复合容器里显示或隐藏帮助标签及指定的Section
	 * @param composite
	 * @param isShow
	 */
	public static void showOrHideControl(Composite composite, boolean isShow)
	{
		for (Control control : composite.getChildren())
		{
			if (control instanceof Composite)
			{
				// Children are handled before the section itself, so help labels inside a section
				// are toggled even when that section's title is not in the list.
				showOrHideControl((Composite) control, isShow);
				// 只是对Section进行隐藏与显示
				if (control instanceof Section)
				{
					showAndHideRemarkSection(control, isShow);
				}
			}
			else
			{
				// 隐藏与显示部分内容
				if (control instanceof UIHelpLabel)
				{
					showAndHideControl(control, isShow);
				}
			}
		}
	}

	/**
	 * 对所有父容器刷新
	 * @param control
	 */
	public static void controlLayout(Composite control)
	{
		// Lays out every container from this one up to the root, ending when getParent returns
		// null.
		if (control != null)
		{
			// A ScrolledForm is reflowed with true so its scrollable content size is recomputed;
			// other composites just call layout().
			if (control instanceof ScrolledForm)
			{
				((ScrolledForm) control).reflow(true);
			}
			else
			{
				control.layout();
			}
			
			controlLayout(control.getParent());
		}
	}

	/**
	 * 对指定控件进行隐藏与显示并刷新其父容器
	 * @param control
	 * @param isShow
	 */
	public static void showAndHideControl(Control control, boolean isShow)
	{
		GridData gd = null;
		// Any existing layout data must be a GridData; a control with none gets a fresh GridData
		// so the exclude flag can be set.
		if (control.getLayoutData() == null)
		{
			gd = new GridData();
			control.setLayoutData(gd);
		}
		else
		{
			gd = (GridData) control.getLayoutData();
		}
		// true:不占空间，不显示,  false:占空间，显示
		gd.exclude = !isShow;
		control.setVisible(isShow);
		// Relayout starts at the parent because the parent's layout is what reads the exclude
		// flag.
		controlLayout(control.getParent());
	}
	
	public static void showAndHideRemarkSection(Control control, boolean isShow) {
		// The control must be a Section; the cast relies on the caller's instanceof check.
		if (remarkSectionTitleList.contains(((Section) control).getText()))
			showAndHideControl(control, isShow);
	}
}
