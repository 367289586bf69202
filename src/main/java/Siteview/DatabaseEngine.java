package Siteview;

/** The database product the store runs on ({@code name().toLowerCase()} names it). */
public enum DatabaseEngine {
	MySql, PostgreSql, Oracle, H2, SqlServer;

	/** The engine of a JDBC database product name, e.g. "MySQL", "H2", "PostgreSQL". */
	public static DatabaseEngine FromProductName(String productName) {
		// Null maps to MySql. The checks run in this order, and any name none of them matches
		// gives MySql.
		String p = productName == null ? "" : productName.toLowerCase();
		if (p.contains("postgres")) {
			return PostgreSql;
		}
		if (p.contains("oracle")) {
			return Oracle;
		}
		if (p.contains("h2")) {
			return H2;
		}
		if (p.contains("microsoft") || p.contains("sql server")) {
			return SqlServer;
		}
		return MySql;
	}
}
