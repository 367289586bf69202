/*
 * Holds result tables; get_Tables returns the same mutable list on every call.
 */
package Siteview;

public class DataSet {

	private final DataTableCollection tables = new DataTableCollection();

	public DataTableCollection get_Tables() {
		return tables;
	}
}
