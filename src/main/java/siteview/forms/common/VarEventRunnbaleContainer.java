package siteview.forms.common;

import java.util.HashMap;

/**
 * Event id (upper case) to callback, shared by an editor, its panels and its actions.
 */
public class VarEventRunnbaleContainer extends HashMap<String, VariableRunnable>
{
	/**
	 * Keys are compared exactly, so every lookup must use the same upper-case id.
	 */
	private static final long serialVersionUID = 1L;
}
