package Siteview.Database;

/** Starts and stops a database server that runs with the program. */
public interface IEmbeddedDbLauncher {

	/**
	 * EmbeddedDatabase sets the port and the databases before calling this.
	 */
	void startup() throws Exception;

	void shutdown() throws Exception;

	/**
	 * The port as text, e.g. "3308".
	 */
	void setPort(String port);

	/** The folder the server keeps its programs and data in; null for a server without one. */
	default String getDatabaseDir() {
		return null;
	}

	/** Adds a database that the first start creates; a launcher without databases ignores it. */
	default void addCreateDatabase(String databaseName, String character, String collation, boolean masterdb) throws Exception {
	}
}
