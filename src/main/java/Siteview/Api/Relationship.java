package Siteview.Api;

import Siteview.SiteviewException;

/**
 * A link from one record to the records of another business object whose TargetField equals
 * the record's LocalField. The current related record is loaded on first use.
 */
public class Relationship
{
	private final ISiteviewApi m_Api;
	private final BusinessObject m_Owner;
	private final String m_Id;
	private final String m_Name;
	private final String m_Target;
	private final String m_LocalField;
	private final String m_TargetField;
	private boolean m_Loaded;
	private BusinessObject m_Current;

	Relationship(ISiteviewApi api, BusinessObject owner, String id, String name, String target, String localField,
			String targetField)
	{
		m_Api = api;
		m_Owner = owner;
		m_Id = id;
		m_Name = name;
		m_Target = target;
		m_LocalField = localField;
		m_TargetField = targetField;
	}

	public String get_Id()
	{
		return m_Id;
	}

	public String get_Name()
	{
		return m_Name;
	}

	public boolean get_IsLoaded()
	{
		return m_Loaded;
	}

	/**
	 * The current related record: the chosen one, else the first whose TargetField matches; null
	 * when there is none.
	 */
	public BusinessObject get_CurrentBusinessObject() throws SiteviewException
	{
		// The lookup runs only once. After that the result, even null, is kept until
		// SetCurrentObject, so later changes to LocalField are not seen.
		if (!m_Loaded)
		{
			Field local = m_Owner.GetField(m_LocalField);
			// An empty LocalField means no related record. Its value is matched as text, so 42 is
			// looked up as "42".
			m_Current = local.get_NativeValue() == null ? null
					: m_Api.get_BusObService().GetBusinessObject(m_Target, m_TargetField, local.get_NativeValue().toString());
			m_Loaded = true;
		}
		return m_Current;
	}

	/**
	 * Makes the related record with that RecId the current one.
	 */
	public void SetCurrentObject(String recId) throws SiteviewException
	{
		// Replaces the current record whether or not its TargetField matches the owner's
		// LocalField.
		m_Current = m_Api.get_BusObService().GetBusinessObject(m_Target, recId);
		m_Loaded = true;
	}
}
