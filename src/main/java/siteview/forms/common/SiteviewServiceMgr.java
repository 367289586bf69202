package siteview.forms.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds the program's services by name: an OSGi service registered with the property
 * "siteview.service.name" set to that name (e.g. "AgentService"). Outside OSGi (tests) it answers
 * from the map local.
 */
public class SiteviewServiceMgr
{
	public static final String NAME_PROPERTY = "siteview.service.name";

	private static final SiteviewServiceMgr instance = new SiteviewServiceMgr();

	/**
	 * Consulted only when there is no bundle context.
	 */
	private final Map<String, Object> local = new ConcurrentHashMap<String, Object>();

	public static SiteviewServiceMgr getInstance()
	{
		return instance;
	}

	/**
	 * The service of that name, or null when none is registered.
	 */
	public Object getService(String name)
	{
		// Outside OSGi there is no bundle or context, so the answer comes from local.
		Bundle bundle = FrameworkUtil.getBundle(SiteviewServiceMgr.class);
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null)
			return local.get(name);
		try
		{
			// Any service class matches; only the name property filters. With several matches, the
			// first reference returned is used.
			ServiceReference[] refs = context.getServiceReferences((String) null, "(" + NAME_PROPERTY + "=" + name + ")");
			return refs == null || refs.length == 0 ? null : context.getService(refs[0]);
		}
		catch (InvalidSyntaxException e)
		{
			// A name that makes the filter malformed gives null, as if nothing were registered.
			return null;
		}
	}
}
