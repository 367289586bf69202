package com.obmero.utils.entities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The program's icons by their path in the bundle (e.g. "icons/ico/edit.png"), loaded once per
 * session; a missing file gives no image (null).
 */
public class ImageKeys {

	private static final String REGISTRY = ImageKeys.class.getName();

	public static Image getImage(String path) {
		Display display = Display.getCurrent();
		if (display == null || path == null)
			return null;
		ImageRegistry registry = (ImageRegistry) display.getData(REGISTRY);
		if (registry == null) {
			registry = new ImageRegistry(display);
			display.setData(REGISTRY, registry);
		}
		Image image = registry.get(path);
		if (image == null && registry.getDescriptor(path) == null) {
			java.net.URL url = ImageKeys.class.getClassLoader().getResource(path);
			if (url == null)
				return null;
			registry.put(path, ImageDescriptor.createFromURL(url));
			image = registry.get(path);
		}
		return image;
	}
}
