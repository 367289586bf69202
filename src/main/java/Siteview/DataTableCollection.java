/*
 * Tables of a DataSet; get_Item is a .NET-style alias of get.
 */
package Siteview;

import java.util.ArrayList;

public class DataTableCollection extends ArrayList<DataTable> {

	private static final long serialVersionUID = 1L;

	public DataTable get_Item(int index) {
		return get(index);
	}
}
