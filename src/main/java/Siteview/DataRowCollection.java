/*
 * Rows of a DataTable; get_Item is a .NET-style alias of get.
 */
package Siteview;

import java.util.ArrayList;

public class DataRowCollection extends ArrayList<DataRow> {

	private static final long serialVersionUID = 1L;

	public DataRow get_Item(int index) {
		return get(index);
	}
}
