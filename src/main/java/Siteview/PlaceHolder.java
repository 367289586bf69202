/*
 * An immutable header of one stored definition, kept as its stored text fields.
 * DefRequest.ByHolder uses it to fetch the whole definition, and DefinitionBase.InitHeader copies
 * it into a loaded one.
 */
package Siteview;

import Siteview.Xml.XmlScope;

/**
 * Header of a stored definition: enough to list it and to fetch it whole.
 */
public class PlaceHolder
{
	private final String id;
	private final String className;
	private final String name;
	private final String alias;
	private final String folder;
	/**
	 * Kept as the stored XML category text; get_Scope converts it to the category number on each
	 * call.
	 */
	private final String scope;
	private final String scopeOwner;
	private final String linkedTo;
	private final String perspective;

	public PlaceHolder(String id, String className, String name, String alias, String folder, String scope,
			String scopeOwner, String linkedTo, String perspective)
	{
		this.id = id;
		this.className = className;
		this.name = name;
		this.alias = alias;
		this.folder = folder;
		this.scope = scope;
		this.scopeOwner = scopeOwner;
		this.linkedTo = linkedTo;
		this.perspective = perspective;
	}

	public String get_Id()
	{
		return id;
	}

	public String get_ClassName()
	{
		return className;
	}

	public String get_Name()
	{
		return name;
	}

	public String get_Alias()
	{
		return alias;
	}

	public String get_Folder()
	{
		return folder;
	}

	/**
	 * DefinitionBase.InitHeader boxes this number, and DefRequest.ForList does the reverse
	 * conversion with CategoryToXmlCategory.
	 */
	public int get_Scope()
	{
		return XmlScope.XmlCategoryToCategory(scope);
	}

	public String get_ScopeOwner()
	{
		return scopeOwner;
	}

	public String get_LinkedTo()
	{
		return linkedTo;
	}

	public String get_Perspective()
	{
		return perspective;
	}
}
