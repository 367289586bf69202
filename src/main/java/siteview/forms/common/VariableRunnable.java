package siteview.forms.common;

/**
 * Callback of the event map shared by an editor and its panels; params[0] is the event type.
 */
public interface VariableRunnable
{
	/**
	 * Params after params[0] depend on the event type. A call with no arguments gives an empty
	 * array.
	 */
	void run(Object... params);
}
