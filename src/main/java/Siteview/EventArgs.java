package Siteview;

import java.io.Serializable;

/**
 * Base class of event arguments; carries no data itself.
 */
public class EventArgs implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * No state; subclasses such as FormEventArgs add the data.
	 */
	public EventArgs()
	{
	}
}
