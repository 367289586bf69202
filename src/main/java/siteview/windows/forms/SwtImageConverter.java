package siteview.windows.forms;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Turns resolved image data into SWT images of the current display; null stays null.
 */
public class SwtImageConverter
{
	public static Image ConvertToSwtImage(ImageData data)
	{
		if (data == null)
			return null;
		// A new image on every call. The caller disposes it, and the call must run on the UI
		// thread because Display.getCurrent is null elsewhere.
		return new Image(Display.getCurrent(), data);
	}

	public static Image ConvertToSwtImage(ImageData data, int width, int height)
	{
		if (data == null)
			return null;
		// Scales only when the size differs.
		if (data.width != width || data.height != height)
			data = data.scaledTo(width, height);
		return new Image(Display.getCurrent(), data);
	}
}
