package Siteview.Windows.Forms.Events;

/**
 * Listener told that the data shown in a display target may have changed.
 */
public interface IDataPossiblyDirtyEvent
{
	/**
	 * sender is the display target whose data may have changed.
	 */
	void DataPossiblyDirty(Object sender);
}
