package com.obmero.common.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/** Paths of folders inside the program's bundles. */
public class FilePathUtils {

	/**
	 * The file-system path of a folder of an installed bundle, ending with a separator.
	 *
	 * @throws FileNotFoundException when the bundle or the folder is not there
	 */
	public static String getPath(String bundleSymbolicName, String folder) throws IOException {
		Bundle bundle = Platform.getBundle(bundleSymbolicName);
		if (bundle == null)
			throw new FileNotFoundException("bundle " + bundleSymbolicName + " is not installed");
		URL entry = bundle.getEntry(folder);
		if (entry == null)
			throw new FileNotFoundException(folder + " in bundle " + bundleSymbolicName);
		// toFileURL may first extract the folder into a file-system cache when the bundle is
		// packed.
		String path = new File(FileLocator.toFileURL(entry).getPath()).getAbsolutePath();
		// Ends with a separator so callers can append file names directly: a folder path "…conf"
		// becomes "…conf" plus the separator.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
