package com.obmero.utils.entities;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

/**
 * Images of the program's bundle by their path in it (e.g. "icons/monitor/good.png"), kept in the
 * session's image registry.
 */
public class ImageKeys {

	private ImageKeys() {
	}

	/** The image at that path of the bundle, or null when there is none (or the path is empty). */
	public static Image getImage(String path) {
		if (path == null || path.length() == 0)
			return null;
		ImageRegistry registry = JFaceResources.getImageRegistry();
		Image image = registry.get(path);
		// A path not yet in the registry is added on first use, so later calls get the same Image
		// back from the registry.
		if (image == null) {
			URL url = ImageKeys.class.getClassLoader().getResource(path);
			// A path the class loader cannot find is not registered, so every call looks it up
			// again and gets null.
			if (url == null)
				return null;
			registry.put(path, ImageDescriptor.createFromURL(url));
			image = registry.get(path);
		}
		return image;
	}
}
