package Siteview.Windows.Forms;

/**
 * Listener for the actions a form raises (buttons and links bound to a command).
 */
public interface FormEventHandler
{
	/**
	 * sender is the object raising the action; e carries its details.
	 */
	void Handler(Object sender, FormEventArgs e);
}
