package Siteview;

/**
 * A query over one business object: its name and the field values the records must have (all
 * of them; a null value matches a null or empty field).
 */
public class SiteviewQuery {

	private final String busObName;
	/**
	 * Insertion-ordered; a second condition on the same field replaces the first.
	 */
	private final java.util.LinkedHashMap<String, Object> conditions = new java.util.LinkedHashMap<String, Object>();

	public SiteviewQuery(String busObName) {
		this.busObName = busObName;
	}

	public String get_BusObName() {
		return busObName;
	}

	/**
	 * Returns this, so calls can be chained.
	 */
	public SiteviewQuery AddCondition(String fieldName, Object value) {
		conditions.put(fieldName, value);
		return this;
	}

	public java.util.Map<String, Object> get_Conditions() {
		return conditions;
	}
}
