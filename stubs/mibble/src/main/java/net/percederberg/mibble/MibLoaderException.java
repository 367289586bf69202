/*
 * Stand-in for net.percederberg.mibble.MibLoaderException of the mibble library (not on Maven
 * Central): only what the SNMP MIB monitor calls.
 */
package net.percederberg.mibble;

import java.io.File;

/** A MIB file that could not be loaded; its log tells why. */
public class MibLoaderException extends Exception {

	private static final long serialVersionUID = 1L;

	private final MibLoaderLog log;

	public MibLoaderException(File file, MibLoaderLog log) {
		super("couldn't load MIB " + file + ": " + log.errorCount() + " error(s)");
		this.log = log;
	}

	public MibLoaderLog getLog() {
		return log;
	}
}
