/*
 * Immutable value holder for one database to create: its name, character set, collation and master
 * flag, queued by the MySQL launcher and read back when it creates databases.
 */
package com.obmero.embedded.database;

public class CreateDbProp {

	private String dbName;
	
	private String character;
	
	private String collation;
	
	private boolean master;

	public CreateDbProp(String dbName, String character, String collation,
			boolean master) {
		super();
		this.dbName = dbName;
		this.character = character;
		this.collation = collation;
		this.master = master;
	}

	public String getDBName() {
		return dbName;
	}

	public String getCharacter() {
		return character;
	}

	public String getCollation() {
		return collation;
	}

	public boolean getMaster() {
		return master;
	}

}
