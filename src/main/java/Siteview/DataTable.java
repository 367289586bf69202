package Siteview;

import java.util.ArrayList;
import java.util.List;

/** Result of a query: column labels and rows. */
public class DataTable {

	/**
	 * Not tied to the rows; each DataRow keeps its own labels.
	 */
	private final List<String> columns = new ArrayList<String>();
	private final DataRowCollection rows = new DataRowCollection();

	public DataRowCollection get_Rows() {
		return rows;
	}

	public List<String> get_Columns() {
		return columns;
	}
}
