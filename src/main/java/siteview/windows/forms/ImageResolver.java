/*
 * Turns an image reference into a class path resource and decodes it into image data. Both
 * ResolveImage overloads go through ToResourcePath and return null for unusable references,
 * missing resources or undecodable data.
 */
package siteview.windows.forms;

import java.io.InputStream;

import org.eclipse.swt.graphics.ImageData;

/**
 * Resolves image references of the form "[image]Module#Images.Icons.Name.png" (tag in any case)
 * to image data read from the class path resource "Images/Icons/Name.png".
 */
public class ImageResolver
{
	private static final ImageResolver resolver = new ImageResolver();

	public static ImageResolver get_Resolver()
	{
		return resolver;
	}

	public ImageData ResolveImage(String reference)
	{
		String path = ToResourcePath(reference);
		if (path == null)
			return null;
		InputStream in = ImageResolver.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			return null;
		try
		{
			return new ImageData(in);
		}
		catch (RuntimeException e)
		{
			// SWT reports bad image data as a runtime exception, which is mapped to null here.
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public ImageData ResolveImage(String reference, int width, int height)
	{
		ImageData data = ResolveImage(reference);
		// When the size already matches, the data is returned as read, with no scaling.
		if (data == null || (data.width == width && data.height == height))
			return data;
		return data.scaledTo(width, height);
	}

	static String ToResourcePath(String reference)
	{
		if (reference == null)
			return null;
		String s = reference.trim();
		// The tag is matched in any case ("[IMAGE]" works as well) and is removed when present.
		if (s.regionMatches(true, 0, "[image]", 0, 7))
			s = s.substring(7);
		int hash = s.indexOf('#');
		if (hash >= 0)
			s = s.substring(hash + 1);
		int ext = s.lastIndexOf('.');
		// An empty text, a text with no dot, or a text whose only dot comes first (".png") has no
		// usable name and extension.
		if (s.length() == 0 || ext <= 0)
			return null;
		// For example, "[image]Mod#Images.Icons.Add.png" becomes "Images.Icons.Add.png", and dots
		// before the last one turn into slashes: "Images/Icons/Add.png".
		return s.substring(0, ext).replace('.', '/') + s.substring(ext);
	}
}
