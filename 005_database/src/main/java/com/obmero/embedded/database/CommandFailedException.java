package com.obmero.embedded.database;

/**
 * A database client program (mysql, mysqldump) that failed: the command, the database, and its
 * exit code and output, or the error that stopped it.
 */
public class CommandFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final String dbName;
	private final int exitCode;

	public CommandFailedException(String command, String dbName, int exitCode, String output) {
		super(String.format("%s failed (database %s, exit code %d): %s", command, dbName, exitCode, output));
		this.command = command;
		this.dbName = dbName;
		this.exitCode = exitCode;
	}

	public CommandFailedException(String command, String dbName, String message, Throwable cause) {
		super(String.format("%s failed (database %s): %s", command, dbName, message), cause);
		this.command = command;
		this.dbName = dbName;
		this.exitCode = -1;
	}

	public String getCommand() {
		return command;
	}

	public String getDbName() {
		return dbName;
	}

	/** The program's exit code; -1 when it did not run to its end. */
	public int getExitCode() {
		return exitCode;
	}
}
