/*
 * Holds the header fields shared by definition classes. InitHeader copies them from a PlaceHolder
 * and the getters return them, with the folder read back as empty text when unset.
 */
package Siteview;

/**
 * Common header of a stored definition (one SiteviewDefs row).
 */
public class DefinitionBase
{
	protected String m_Id;
	protected String m_Name;
	protected String m_Alias;
	protected String m_Folder;
	protected Integer m_Scope;
	protected String m_ScopeOwner;
	protected String m_LinkedTo;
	protected String m_Perspective;
	protected String m_Details;

	public void InitHeader(PlaceHolder holder, String details)
	{
		m_Id = holder.get_Id();
		m_Name = holder.get_Name();
		m_Alias = holder.get_Alias();
		m_Folder = holder.get_Folder();
		// PlaceHolder.get_Scope already turns the stored scope text into its category number; it
		// is boxed here, so a header never initialized keeps null.
		m_Scope = Integer.valueOf(holder.get_Scope());
		m_ScopeOwner = holder.get_ScopeOwner();
		m_LinkedTo = holder.get_LinkedTo();
		m_Perspective = holder.get_Perspective();
		m_Details = details;
	}

	public String get_Id()
	{
		return m_Id;
	}

	public String get_Name()
	{
		return m_Name;
	}

	public String get_Alias()
	{
		return m_Alias;
	}

	/**
	 * Never returns null, so callers can compare or concatenate the folder without a check.
	 */
	public String get_Folder()
	{
		return m_Folder == null ? "" : m_Folder;
	}

	public Integer get_Scope()
	{
		return m_Scope;
	}

	public String get_ScopeOwner()
	{
		return m_ScopeOwner;
	}

	public String get_LinkedTo()
	{
		return m_LinkedTo;
	}

	public String get_Perspective()
	{
		return m_Perspective;
	}
}
