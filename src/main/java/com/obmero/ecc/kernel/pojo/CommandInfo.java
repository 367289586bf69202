package com.obmero.ecc.kernel.pojo;

/**
 * One row of the equipment command table: the command line that gets a piece of data (key) from
 * an equipment of one operating system.
 */
public class CommandInfo {

	private final String os;
	private final String key;
	private final String command;

	/**
	 * No argument is checked, so nulls are kept as given. The fields are final, so an instance
	 * never changes.
	 */
	public CommandInfo(String os, String key, String command) {
		this.os = os;
		this.key = key;
		this.command = command;
	}

	public String getOs() {
		return os;
	}

	public String getKey() {
		return key;
	}

	public String getCommand() {
		return command;
	}
}
