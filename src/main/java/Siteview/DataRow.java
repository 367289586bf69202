package Siteview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One result row: column label to value, in the query's column order. Lookups by name ignore
 * case (H2 upper-cases unquoted labels, PostgreSQL lower-cases them).
 */
public class DataRow {

	/**
	 * values is keyed by each column's first-seen spelling. names maps any case to that spelling,
	 * and order keeps positions for get_Item(int).
	 */
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
	private final TreeMap<String, String> names = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final List<String> order = new ArrayList<String>();

	public void put(String column, Object value) {
		// A later put in a different case overwrites the same column and keeps its first spelling
		// and position.
		String known = names.get(column);
		if (known == null) {
			names.put(column, column);
			order.add(column);
			known = column;
		}
		values.put(known, value);
	}

	/** The value of the column (name in any case), or null. */
	public Object get(String column) {
		String known = names.get(column);
		return known == null ? null : values.get(known);
	}

	public Object get_Item(String column) {
		return get(column);
	}

	/** The value of the column at that position (from 0). */
	public Object get_Item(int index) {
		// Throws IndexOutOfBoundsException outside 0 to columns minus 1.
		return values.get(order.get(index));
	}

	public boolean containsKey(String column) {
		return names.containsKey(column);
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		// Read-only view; callers cannot change the row through it.
		return Collections.unmodifiableMap(values).entrySet();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
