package com.obmero.embedded.database;

/**
 * A database client program (mysql, mysqldump) that failed: the command, the database, and its
 * exit code and output, or the error that stopped it.
 */
public class CommandFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * For example ("import itoss database", "itoss", 1, "ERROR") gives "import itoss database
	 * failed (database itoss, exit code 1): ERROR".
	 */
	public CommandFailedException(String command, String dbName, int exitCode, String output) {
		super(String.format("%s failed (database %s, exit code %d): %s", command, dbName, exitCode, output));
	}

	/**
	 * For a failure with no exit code to report; the cause is kept for the stack trace.
	 */
	public CommandFailedException(String command, String dbName, String message, Throwable cause) {
		super(String.format("%s failed (database %s): %s", command, dbName, message), cause);
	}
}
