package com.obmero.utils.tools;

import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Icons of monitor and equipment types, read from the class path ("icons/monitor/&lt;type&gt;.png",
 * "icons/equipment/&lt;type&gt;.png", with "monitor.png"/"equipment.png" as the generic ones); null
 * when no file is found.
 */
public class ImageUtils
{
	/**
	 * @param busObName "EccMonitor.&lt;Type&gt;", or "" for the generic editor image
	 */
	public static Image getEditorTitleImageFromMonitorType(String busObName)
	{
		// Without a '.', indexOf gives -1 and the whole name is taken as the type.
		String type = busObName == null ? "" : busObName.substring(busObName.indexOf('.') + 1);
		Image image = type.length() == 0 ? null : load("icons/monitor/" + type + ".png");
		return image != null ? image : load("icons/monitor/monitor.png");
	}

	/**
	 * @param equipmentType the text after "Equipment."
	 */
	public static Image getSmallImageFromEquipmentType(String equipmentType, Object size)
	{
		Image image = equipmentType == null ? null : load("icons/equipment/" + equipmentType + ".png");
		return image != null ? image : load("icons/equipment/equipment.png");
	}

	private static Image load(String path)
	{
		InputStream in = ImageUtils.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			return null;
		try
		{
			// Must run on the UI thread, where Display.getCurrent() is set. Each call creates a
			// new Image that the caller has to dispose.
			return new Image(Display.getCurrent(), in);
		}
		catch (RuntimeException e)
		{
			// A file that cannot be read as an image counts as missing, so the caller falls back
			// to the generic icon.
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
}
