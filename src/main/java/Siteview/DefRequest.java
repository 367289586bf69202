package Siteview;

import Siteview.Xml.XmlScope;

/**
 * A question to the definition library: one definition by its header, or the headers of one
 * class of definitions in a scope, linked to a business object.
 */
public class DefRequest
{
	private PlaceHolder holder;
	private String scope;
	private String scopeOwner;
	private String linkedTo;
	private String className;

	private DefRequest()
	{
	}

	/**
	 * Asks for one whole definition. The class name is taken from the holder, so holder must not
	 * be null.
	 */
	public static DefRequest ByHolder(PlaceHolder holder)
	{
		DefRequest request = new DefRequest();
		request.holder = holder;
		request.className = holder.get_ClassName();
		return request;
	}

	/**
	 * Asks for a list of headers. scope is the numeric category and is stored in its XML form;
	 * holder stays null.
	 */
	public static DefRequest ForList(int scope, String scopeOwner, String linkedTo, String className)
	{
		DefRequest request = new DefRequest();
		request.scope = XmlScope.CategoryToXmlCategory(scope);
		request.scopeOwner = scopeOwner;
		request.linkedTo = linkedTo;
		request.className = className;
		return request;
	}

	public PlaceHolder get_Holder()
	{
		return holder;
	}

	public String get_Scope()
	{
		return scope;
	}

	public String get_ScopeOwner()
	{
		return scopeOwner;
	}

	public String get_LinkedTo()
	{
		return linkedTo;
	}

	public String get_ClassName()
	{
		return className;
	}
}
