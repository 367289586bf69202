package siteview;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * A pluggable auto task. run gets "_CUROBJ_" (the business object) and "_CURAPI_" (the api) and
 * returns a result text, or null.
 */
public interface IAutoTaskExtension
{
	String run(Map<String, Object> paramValues) throws Exception;

	boolean hasCustomUI();

	void creatConfigUI(Composite parent, Map<String, String> params);

	/**
	 * The settings are text pairs of the same shape as the params that creatConfigUI receives.
	 */
	Map<String, String> getConfig();
}
