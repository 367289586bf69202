package Siteview.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import Siteview.SiteviewException;

/**
 * What the forms know of a business object. Read from its "BusObDef" row in SiteviewDefs when
 * there is one:
 * <pre>
 * &lt;BusinessObjectDef Name="..." DefaultPanel="TRUE|FALSE" MasterObject="FALSE" EnableDedupe="FALSE"
 *     AllowEditingInFinalState="TRUE"&gt;
 *   &lt;Alias&gt;...&lt;/Alias&gt;&lt;AssociatedImage&gt;...&lt;/AssociatedImage&gt;
 *   &lt;DedupeFields&gt;Field1,Field2&lt;/DedupeFields&gt;
 *   &lt;FinalState Field="Status" Values="Closed,Cancelled"/&gt;
 *   &lt;Relationship ID="..." Name="..." Target="OtherBusOb" LocalField="..." TargetField="..."/&gt;
 *   &lt;DefaultValue Field="connectiontype" Value="WMI"/&gt;
 * &lt;/BusinessObjectDef&gt;
 * </pre>
 * Without a row the alias is the name, and the object has its own (custom) panel exactly when a
 * PanelDef "CUSTOM_&lt;name&gt;" exists. A DefaultValue is the field's value in a new record.
 */
public class BusinessObjectDef
{
	private String m_Name;
	private String m_Alias;
	private String m_AssociatedImage = "";
	private boolean m_DefaultPanel;
	private boolean m_MasterObject;
	private boolean m_EnableDedupe;
	/**
	 * Editing in a final state is allowed unless the attribute says otherwise.
	 */
	private boolean m_AllowEditingInFinalState = true;
	private final List<String> m_DedupeFieldNames = new ArrayList<String>();
	private String m_FinalStateField;
	private final List<String> m_FinalStateValues = new ArrayList<String>();
	private final List<Element> m_Relationships = new ArrayList<Element>();
	private final List<Element> m_DefaultValues = new ArrayList<Element>();

	static BusinessObjectDef Plain(String name, boolean defaultPanel)
	{
		BusinessObjectDef def = new BusinessObjectDef();
		def.m_Name = name;
		// Without a definition row, the alias is the name.
		def.m_Alias = name;
		def.m_DefaultPanel = defaultPanel;
		return def;
	}

	static BusinessObjectDef FromXml(String name, String xml, boolean defaultPanel) throws SiteviewException
	{
		Element root = DefXml.parse(xml);
		BusinessObjectDef def = Plain(name, defaultPanel);
		String alias = DefXml.childText(root, "Alias").trim();
		// A blank Alias keeps the name.
		if (alias.length() > 0)
			def.m_Alias = alias;
		def.m_AssociatedImage = DefXml.childText(root, "AssociatedImage").trim();
		// DefaultPanel overrides the given value only when the attribute is present. Any text but
		// TRUE (any case) means false.
		if (root.hasAttribute("DefaultPanel"))
			def.m_DefaultPanel = "TRUE".equalsIgnoreCase(root.getAttribute("DefaultPanel"));
		// A missing attribute reads as "", which means false.
		def.m_MasterObject = "TRUE".equalsIgnoreCase(root.getAttribute("MasterObject"));
		def.m_EnableDedupe = "TRUE".equalsIgnoreCase(root.getAttribute("EnableDedupe"));
		if (root.hasAttribute("AllowEditingInFinalState"))
			def.m_AllowEditingInFinalState = "TRUE".equalsIgnoreCase(root.getAttribute("AllowEditingInFinalState"));
		// For example, " Name, ,Code" gives [Name, Code]. Blank parts are dropped.
		for (String f : DefXml.childText(root, "DedupeFields").split(","))
		{
			if (f.trim().length() > 0)
				def.m_DedupeFieldNames.add(f.trim());
		}
		Element finalState = DefXml.child(root, "FinalState");
		if (finalState != null)
		{
			def.m_FinalStateField = finalState.getAttribute("Field");
			// Values are trimmed only when compared. An empty Values attribute gives one empty
			// value, which an empty field value matches.
			def.m_FinalStateValues.addAll(Arrays.asList(finalState.getAttribute("Values").split(",")));
		}
		// Only direct children are read, in document order, which is the order of the record's
		// relationships.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals("Relationship"))
				def.m_Relationships.add((Element) n);
			else if (n instanceof Element && ((Element) n).getTagName().equals("DefaultValue"))
				def.m_DefaultValues.add((Element) n);
		}
		return def;
	}

	public String get_Name()
	{
		return m_Name;
	}

	public String get_Alias()
	{
		return m_Alias;
	}

	public String get_AssociatedImage()
	{
		return m_AssociatedImage;
	}

	/**
	 * True: the object is edited in its custom panel (CustomBusObMaintView).
	 */
	public boolean get_DefaultPanel()
	{
		return m_DefaultPanel;
	}

	public boolean get_MasterObject()
	{
		return m_MasterObject;
	}

	public boolean get_EnableDedupe()
	{
		return m_EnableDedupe;
	}

	public List<String> get_DedupeFieldNames()
	{
		return m_DedupeFieldNames;
	}

	public boolean get_AllowEditingInFinalState()
	{
		return m_AllowEditingInFinalState;
	}

	/**
	 * Whether the record's final-state field holds one of the final values.
	 */
	boolean IsInFinalState(BusinessObject bo)
	{
		if (m_FinalStateField == null || m_FinalStateField.length() == 0)
			return false;
		Field f = bo.GetAnnotatedField(m_FinalStateField);
		// With no such field, or a null value, the record is not final.
		if (f == null || f.get_NativeValue() == null)
			return false;
		String value = f.get_NativeValue().toString();
		for (String v : m_FinalStateValues)
		{
			// The comparison ignores case, so "closed" matches Values="Closed, Cancelled".
			if (v.trim().equalsIgnoreCase(value))
				return true;
		}
		return false;
	}

	/**
	 * The relationships of one record, in definition order.
	 */
	List<Relationship> CreateRelationships(ISiteviewApi api, BusinessObject owner)
	{
		List<Relationship> list = new ArrayList<Relationship>();
		for (Element e : m_Relationships)
		{
			// Missing attributes reach the relationship as "".
			list.add(new Relationship(api, owner, e.getAttribute("ID"), e.getAttribute("Name"), e.getAttribute("Target"),
					e.getAttribute("LocalField"), e.getAttribute("TargetField")));
		}
		return list;
	}

	/**
	 * Gives the fields of a new record their DefaultValue.
	 */
	void SetDefaultValues(BusinessObject bo) throws SiteviewException
	{
		for (Element e : m_DefaultValues)
		{
			// A DefaultValue naming no field of the object is skipped.
			Field f = bo.GetAnnotatedField(e.getAttribute("Field"));
			if (f != null)
				f.setLoaded(Field.toColumnValue(f.getColumn(), e.getAttribute("Value")));
		}
	}
}
