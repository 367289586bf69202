package siteview;

import java.util.List;
import java.util.Map;

import Siteview.Api.ISiteviewApi;

/**
 * A pluggable server-side function giving rows (column name to text) for a UI lookup.
 */
public interface IFunctionExtension
{
	/**
	 * Each map in the result is one row, keyed by column name.
	 */
	List<Map<String, String>> executeFunct(ISiteviewApi api, Map<String, String> params);
}
