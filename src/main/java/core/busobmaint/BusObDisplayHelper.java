/*
 * Creates the on-screen form for a business object from the API's presentation definitions, either
 * a full layout region or a panel, with a fallback to the plain panel. It also binds a business
 * object to that form and unbinds it. The overload taking a BusinessObject builds the target
 * through the name-based overload, then calls InitBusObAndDisplay. That method loads the data into
 * the target, subscribes the target to the object, and applies the rules. DisconnectBusOb removes
 * the subscriptions, and SetBOVersion copies a version stamp between objects.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.LayoutDef;
import Siteview.Api.PanelDef;
import Siteview.ConversionUtils;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.SiteviewDisplayTarget;
import Siteview.Windows.Forms.SiteviewPanel;
import Siteview.Windows.Forms.SiteviewRegion;

import org.eclipse.swt.widgets.Composite;

public class BusObDisplayHelper
{
	public enum DisplayTargetType
	{
		Simple, Complex, Brief;
	}

	/**
	 * Detaches the subscribers that InitBusObAndDisplay registered by calling
	 * RemoveAllSubscribers; a null object is a no-op.
	 */
	public static void DisconnectBusOb(BusinessObject busOb)
			throws SiteviewException
	{
		if (busOb != null)
		{
			busOb.RemoveAllSubscribers();
		}
	}

	public static SiteviewDisplayTarget GetSiteviewDisplayTarget(
			SiteviewDisplayTarget parent, ISiteviewApi api,
			BusinessObject busOb, DisplayTargetType targetType)
			throws SiteviewException
	{
		// busOb must be non-null because its name selects the definitions. When no target can be
		// built, null is returned and busOb is left unbound.
		SiteviewDisplayTarget dispTarget = GetSiteviewDisplayTarget(parent, api,
				busOb.get_Name(), targetType);
		if (dispTarget != null)
		{
			InitBusObAndDisplay(busOb, dispTarget);
		}
		return dispTarget;
	}

	/**
	 * 从api中获取busobName类型所对应的SiteviewRegion或SiteviewPanel。
	 * 
	 * @param parent
	 * @param api
	 * @param strBusObName
	 * @param targetType
	 *            界面类型（Simple、Complex或Brief）
	 * @return
	 * @throws SiteviewException
	 */
	public static SiteviewDisplayTarget GetSiteviewDisplayTarget(
			Composite parent, ISiteviewApi api, String strBusObName,
			DisplayTargetType targetType) throws SiteviewException
	{
		SiteviewDisplayTarget dispTarget = null;

		// Complex first tries a full layout region for the "(Base)" definition; exceptions from
		// region creation are not caught here and reach the caller.
		if (targetType == DisplayTargetType.Complex)
		{
			LayoutDef layoutDef = api.get_Presentation().GetLayoutDef(
					strBusObName);
			if (layoutDef != null)
			{

				dispTarget = SiteviewRegion.CreateFromDef(api, layoutDef, parent,
						api.get_LiveDefinitionLibrary(), "(Base)");

			}
		}
		else if (targetType == DisplayTargetType.Brief)
		{
			try
			{
				// The brief panel is looked up under the object name plus ".Brief", so "Incident"
				// becomes "Incident.Brief". A failure is printed and swallowed so the code falls
				// through to the plain panel.
				PanelDef panelDef = api.get_Presentation().GetPanelDef(
						strBusObName + ".Brief");

				if (panelDef != null)
				{
					dispTarget = SiteviewPanel.CreateFromDef(api, panelDef, parent);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Reached for Simple, and for Complex or Brief when their definition was missing or
		// produced nothing. The plain panel is named exactly like the object, and the result stays
		// null if that panel does not exist either.
		if (dispTarget == null)
		{
			PanelDef pd = api.get_Presentation().GetPanelDef(strBusObName);
			if (pd != null)
			{
				try
				{
					dispTarget = SiteviewPanel.CreateFromDef(api, pd, parent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return dispTarget;
	}

	/**
	 * 从api中获取busobName类型所对应的SiteviewRegion或SiteviewPanel。
	 * 
	 * @param parent
	 * @param api
	 * @param strBusObName
	 * @param bSimpleOnly
	 *            是否只初始化Panel界面
	 * @return
	 * @throws SiteviewException
	 */
	public static SiteviewDisplayTarget GetSiteviewDisplayTarget(
			Composite parent, ISiteviewApi api, String strBusObName,
			Boolean bSimpleOnly, LayoutDef defLayout, PanelDef defPanel)
			throws SiteviewException
	{
		SiteviewDisplayTarget dispTarget = null;
		// bSimpleOnly is unboxed, so it must be non-null.
		if (!bSimpleOnly)
		{
			// A layout or panel passed in by the caller takes precedence; a lookup by name happens
			// only when that argument is null.
			if (defLayout == null)
				defLayout = api.get_Presentation().GetLayoutDef(strBusObName);
			if (defLayout != null)
			{
				dispTarget = SiteviewRegion.CreateFromDef(api, defLayout, parent,
						api.get_LiveDefinitionLibrary(), "(Base)");
			}
		}
		if (dispTarget == null)
		{
			if (defPanel == null)
				defPanel = api.get_Presentation().GetPanelDef(strBusObName);
			if (defPanel != null)
			{
				try
				{
					dispTarget = SiteviewPanel.CreateFromDef(api, defPanel, parent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return dispTarget;
	}

	public static void InitBusObAndDisplay(BusinessObject busOb,
			SiteviewDisplayTarget dispTarget) throws SiteviewException
	{
		// Defaults to not keeping the old object and not showing differences.
		InitBusObAndDisplay(busOb, dispTarget, false, false);
	}

	/**
	 * 初始化BusOb, 并绑定其显示对象, 同时根据规则控制其显示状态
	 * 
	 * @param busOb
	 * @param dispTarget
	 * @throws SiteviewException
	 */
	public static void InitBusObAndDisplay(BusinessObject busOb,
			SiteviewDisplayTarget dispTarget, Boolean bStoreOldBusOb,
			Boolean bShowDiffBetweenOldAndNewBusOb) throws SiteviewException
	{
		// The order matters: the target is filled first, then subscribed so that later changes to
		// busOb reach it, then rules are evaluated against the loaded data.
		dispTarget.SetDataFromBusOb(busOb, bStoreOldBusOb,
				bShowDiffBetweenOldAndNewBusOb);
		// 绑定事件
		busOb.AddSubscriber(dispTarget);
		try
		{
			// Errors from rule handling are printed and ignored, so the target stays filled and
			// subscribed.
			dispTarget.HandleRuleChanges();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 用数据库中最新对象的LastModDateTime设置目标对象的版本
	 * 
	 * @param boToSet
	 * @param lastboFromDB
	 * @throws SiteviewException
	 */
	public static void SetBOVersion(BusinessObject boToSet,
			BusinessObject lastboFromDB) throws SiteviewException
	{
		if (boToSet == null || lastboFromDB == null)
		{
			return;
		}
		// The version is taken from the database copy's annotated LastModDateTime field; its
		// absence is an error rather than a silent skip.
		Field fVersion = lastboFromDB.GetAnnotatedField("LastModDateTime");
		if (fVersion == null)
		{
			throw new SiteviewException("没找到LastModDateTime。");
		}
		// The date-time is rendered as an ISO-format string and stored as the target object's
		// version.
		boToSet.set_Version(ConversionUtils.DateTimeToString(fVersion
				.get_Value().ToDateTime(), ConversionUtils.DateTimeFormat.ISOFormat));
	}
}
