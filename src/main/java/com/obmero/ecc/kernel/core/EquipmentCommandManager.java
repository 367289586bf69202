package com.obmero.ecc.kernel.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.obmero.ecc.kernel.pojo.CommandInfo;

/**
 * The commands that read data from an equipment, per operating system, from the command table
 * equipment-commands.properties shipped beside this class.
 */
public class EquipmentCommandManager {

	private static final String TABLE = "equipment-commands.properties";
	private static final String FALLBACK_OS = "unix";

	private static Properties commands;

	/**
	 * Loaded lazily, once. A missing or unreadable table throws on every call, since commands then
	 * stays null.
	 */
	private static synchronized Properties getCommands() {
		if (commands == null) {
			Properties table = new Properties();
			// Resolved relative to this class's package, because the name has no leading slash.
			try (InputStream in = EquipmentCommandManager.class.getResourceAsStream(TABLE)) {
				if (in == null)
					throw new IllegalStateException("command table missing: " + TABLE);
				table.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("command table unreadable: " + TABLE, e);
			}
			commands = table;
		}
		return commands;
	}

	/** The command for key on that OS (its own line, else the "unix" line); null if none. */
	public static CommandInfo getEquipmentCommandByOS(String os, String key) {
		// The OS name is trimmed and lower-cased before the lookup; with a null OS only the "unix"
		// line can apply.
		String name = os == null ? "" : os.trim().toLowerCase();
		String command = getCommands().getProperty(name + "." + key);
		if (command == null)
			command = getCommands().getProperty(FALLBACK_OS + "." + key);
		// CommandInfo carries the requested OS name even when the "unix" line was used.
		return command == null ? null : new CommandInfo(name, key, command);
	}
}
