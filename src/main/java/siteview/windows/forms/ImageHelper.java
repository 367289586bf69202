/*
 * Returns null on any failure, so callers only check for null; a returned SWT image belongs to the
 * caller, who must dispose it.
 */
package siteview.windows.forms;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Loads an image file from a bundle (or, outside OSGi, from the class path); null when absent.
 */
public class ImageHelper
{
	public static Image LoadImage(String bundleId, String path)
	{
		try
		{
			URL url = null;
			// Platform can throw when OSGi is not running; the error is dropped and the class path
			// lookup is used instead.
			try
			{
				Bundle bundle = Platform.getBundle(bundleId);
				if (bundle != null)
					url = bundle.getEntry(path);
			}
			catch (RuntimeException notInOsgi)
			{
			}
			if (url == null)
				url = ImageHelper.class.getClassLoader().getResource(path);
			if (url == null)
				return null;
			InputStream in = url.openStream();
			try
			{
				return new Image(Display.getCurrent(), in);
			}
			finally
			{
				// The stream is closed whether or not decoding succeeds.
				in.close();
			}
		}
		catch (Exception e)
		{
			// Missing bundles, I/O errors and undecodable data all end up here.
			return null;
		}
	}
}
