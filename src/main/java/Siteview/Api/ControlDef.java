package Siteview.Api;

import org.w3c.dom.Element;

/**
 * One control of a PanelDef (&lt;ControlDef ID Category&gt; with a &lt;FieldRef Field&gt;).
 */
public class ControlDef
{
	protected String m_Id;
	protected String m_Category;
	protected String m_Field;
	protected String m_Label;
	protected Element m_Details;

	/**
	 * Builds the control of its category: CUSTOM, TEXT, or a plain ControlDef for the others.
	 */
	static ControlDef FromElement(Element e)
	{
		// Category is matched ignoring case. A missing or unknown category gives a plain
		// ControlDef.
		String category = e.getAttribute("Category");
		ControlDef def;
		if ("CUSTOM".equalsIgnoreCase(category))
			def = new CustomControlDef();
		else if ("TEXT".equalsIgnoreCase(category))
			def = new TextControlDef();
		else
			def = new ControlDef();
		def.m_Id = e.getAttribute("ID");
		def.m_Category = category;
		Element fieldRef = DefXml.child(e, "FieldRef");
		// A control without a FieldRef is unbound and gets "", never null.
		def.m_Field = fieldRef == null ? "" : fieldRef.getAttribute("Field");
		def.m_Label = DefXml.childText(e, "Label");
		def.m_Details = DefXml.child(e, "ControlDetails");
		// This hook runs last, after the id, field, label and details are set, so an override may
		// read them.
		def.ReadDetails();
		return def;
	}

	protected void ReadDetails()
	{
	}

	public String get_Id()
	{
		return m_Id;
	}

	public String get_Category()
	{
		return m_Category;
	}

	/**
	 * The bound field's name, "" when the control is not bound.
	 */
	public String get_Field()
	{
		return m_Field;
	}

	/**
	 * The caption (&lt;Label&gt;), "" when none is given.
	 */
	public String get_Label()
	{
		return m_Label;
	}

	/**
	 * A detail (&lt;ControlDetails&gt;&lt;name&gt;text&lt;/name&gt;), "" when absent.
	 */
	public String get_Detail(String name)
	{
		// m_Details is null when ControlDetails is absent; childText then gives "".
		return DefXml.childText(m_Details, name);
	}
}
